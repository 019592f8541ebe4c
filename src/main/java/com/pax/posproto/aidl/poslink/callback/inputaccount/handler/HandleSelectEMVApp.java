/*
 * Answers the EMV application choice for the card with the given masked PAN and reports through
 * the callback.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.handler;

import com.pax.posproto.aidl.poslink.callback.step.CurrentStepCallback;

public interface HandleSelectEMVApp {
    void handleSelectEMVApp(String maskedPAN, CurrentStepCallback callback);
}
