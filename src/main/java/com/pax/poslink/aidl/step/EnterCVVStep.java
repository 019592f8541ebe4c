/*
 * Handles the terminal's CVV prompt by logging it and calling the account-input callback. The
 * event content is never read.
 */
package com.pax.poslink.aidl.step;

import com.pax.poslink.fullIntegration.InputAccount;
import com.pax.poslink.util.LogStaticWrapper;

/**
 * VCODE: the terminal asks for the card's CVV.
 */
public class EnterCVVStep implements IOneStep<InputAccount.InputAccountCallback> {
    @Override
    public void handle(String content, InputAccount.InputAccountCallback inputAccountCallback) {
        LogStaticWrapper.getLog().v("onEnterCVV");
        inputAccountCallback.onEnterCVV();
    }
}
