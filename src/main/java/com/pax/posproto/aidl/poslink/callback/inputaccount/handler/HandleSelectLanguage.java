/*
 * Answers the language choice step and reports its outcome to the callback.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.handler;

import com.pax.posproto.aidl.poslink.callback.step.CurrentStepCallback;

public interface HandleSelectLanguage {
    void handleSelectLanguage(CurrentStepCallback callback);
}
