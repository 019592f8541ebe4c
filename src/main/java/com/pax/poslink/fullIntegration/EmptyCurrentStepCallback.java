/*
 * No-op step callback for callers that must supply one but ignore both success and failure.
 */
package com.pax.poslink.fullIntegration;

public final class EmptyCurrentStepCallback implements FullIntegrationBase.CurrentStepCallback {
    @Override
    public void onSuccess() {
        //empty
    }

    @Override
    public void onFail(String errorCode, String message) {
        //empty
    }
}
