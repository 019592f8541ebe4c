/*
 * Handles the terminal's expiry-date prompt by logging it and calling the account-input callback.
 * The event content is never read.
 */
package com.pax.poslink.aidl.step;

import com.pax.poslink.fullIntegration.InputAccount;
import com.pax.poslink.util.LogStaticWrapper;

/**
 * EXP_DATE: the terminal asks for the card's expiry date.
 */
public class EnterExpiryStep implements IOneStep<InputAccount.InputAccountCallback> {
    @Override
    public void handle(String content, InputAccount.InputAccountCallback inputAccountCallback) {
        LogStaticWrapper.getLog().v("onEnterExpiryDate");
        inputAccountCallback.onEnterExpiryDate();
    }
}
