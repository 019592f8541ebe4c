/*
 * Passes the input format error code to the same cardEventListener that receives card events, so
 * the app tells them apart by code. The listener is read at each event, and a null one drops it.
 */
package com.pax.poslink.fullIntegration;

import com.pax.posproto.aidl.poslink.callback.inputaccount.CardEventListener;

/**
 * Registered for STATE_INPUT_FORMAT_ERROR; forwards the event to the InputAccount's
 * cardEventListener.
 */
public final class InputFormatErrorCallback implements CardEventListener {
    public final InputAccountStepMap inputAccountSteps;

    public InputFormatErrorCallback(InputAccountStepMap inputAccountSteps) {
        this.inputAccountSteps = inputAccountSteps;
    }

    @Override
    public void onEvent(String eventCode) {
        InputAccount.CardEventListener listener = inputAccountSteps.inputAccount.cardEventListener;
        if (listener != null) {
            listener.onEvent(eventCode);
        }
    }
}
