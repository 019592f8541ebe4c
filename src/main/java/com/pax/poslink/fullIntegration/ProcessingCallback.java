/*
 * Relays each processing status and message text from the terminal to the InputAccount's
 * processingMessageUpdateCallback. It is read at each update, so a callback set mid-flow is
 * reached. If none is set, the update is dropped.
 */
package com.pax.poslink.fullIntegration;

/**
 * Registered for STATE_PROCESSING; forwards message updates to the InputAccount's
 * processingMessageUpdateCallback.
 */
public final class ProcessingCallback implements InputAccount.ProcessingMessageUpdateCallback {
    public final InputAccountStepMap inputAccountSteps;

    public ProcessingCallback(InputAccountStepMap inputAccountSteps) {
        this.inputAccountSteps = inputAccountSteps;
    }

    @Override
    public void onUpdate(String cmdStatus, String txtMsg) {
        InputAccount.ProcessingMessageUpdateCallback callback = inputAccountSteps.inputAccount.processingMessageUpdateCallback;
        if (callback != null) {
            callback.onUpdate(cmdStatus, txtMsg);
        }
    }
}
