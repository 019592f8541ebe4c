/*
 * Answers the ZIP code step for the card with the masked PAN and reports through the callback.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.handler;

import com.pax.posproto.aidl.poslink.callback.step.CurrentStepCallback;

public interface HandleInputZip {
    void handleInputZip(String maskedPANCode, CurrentStepCallback callback);
}
