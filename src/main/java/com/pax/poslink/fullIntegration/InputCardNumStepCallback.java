/*
 * Adapts a step result to an InputCardNumCallback. On success it passes on the card number taken
 * from the result's value2 field; on failure it passes the error code and message through
 * unchanged.
 */
package com.pax.poslink.fullIntegration;

import org.json.JSONObject;

public final class InputCardNumStepCallback implements FullIntegrationBase.FatCurrentStepCallback{
    public final InputAccount.InputCardNumCallback callback;

    public InputCardNumStepCallback(InputAccount.InputCardNumCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        // empty
    }

    @Override
    public void onSuccess(JSONObject result) {
        // optString returns an empty string rather than null when the key is absent, so
        // callback.onSuccess always receives a non-null string.
        String cardNum = result.optString("value2");
        callback.onSuccess(cardNum);
    }

    @Override
    public void onFail(String errorCode, String message) {
        callback.onFail(errorCode, message);
    }
}
