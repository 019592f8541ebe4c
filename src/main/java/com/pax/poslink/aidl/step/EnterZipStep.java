/*
 * Handles the terminal's ZIP-code prompt by logging it and calling the account-input callback. The
 * event content is never read.
 */
package com.pax.poslink.aidl.step;

import com.pax.poslink.fullIntegration.InputAccount;
import com.pax.poslink.util.LogStaticWrapper;

/**
 * ZIP_CODE: the terminal asks for the cardholder's ZIP code.
 */
public class EnterZipStep implements IOneStep<InputAccount.InputAccountCallback> {
    @Override
    public void handle(String content, InputAccount.InputAccountCallback inputAccountCallback) {
        LogStaticWrapper.getLog().v("onEnterZip");
        inputAccountCallback.onEnterZip();
    }
}
