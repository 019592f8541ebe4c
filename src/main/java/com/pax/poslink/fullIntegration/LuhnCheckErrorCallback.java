package com.pax.poslink.fullIntegration;

import com.pax.posproto.aidl.poslink.callback.inputaccount.InputCardNumCallback;

/**
 * Registered for STATE_INPUT_LUHN_CHECK_ERROR; passes the Luhn check result to the InputAccount's
 * inputCardNumCallback. The card number itself comes with the INPUT_ACCOUNT step's answer.
 */
public final class LuhnCheckErrorCallback implements InputCardNumCallback {
    public final InputAccountStepMap inputAccountSteps;

    public LuhnCheckErrorCallback(InputAccountStepMap inputAccountSteps) {
        this.inputAccountSteps = inputAccountSteps;
    }

    @Override
    public void onLuhnCheckResults(String luhnResult) {
        InputAccount.InputCardNumCallback callback = inputAccountSteps.inputAccount.inputCardNumCallback;
        if (callback != null) {
            callback.onLuhnCheckResults(luhnResult);
        }
    }

    @Override
    public void onSuccess(String pan) {

    }

    @Override
    public void onFail(String errorCode, String errorMessage) {

    }
}
