/*
 * Answers the warning to remove the card and reports its outcome to the callback.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.handler;

import com.pax.posproto.aidl.poslink.callback.step.CurrentStepCallback;

public interface HandleWarnRemoveCard {
    void handleWarnRemoveCard(CurrentStepCallback callback);
}
