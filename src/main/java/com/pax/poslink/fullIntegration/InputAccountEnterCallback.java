/*
 * Relays card events of the INPUT_ACCOUNT step to the cardEventListener on the step map's
 * InputAccount, reading it at each event. If no listener is set, the event id is dropped.
 */
package com.pax.poslink.fullIntegration;

/**
 * Registered for INPUT_ACCOUNT; forwards card events to the InputAccount's cardEventListener.
 */
public final class InputAccountEnterCallback implements InputAccount.CardEventListener {
    public final InputAccountStepMap inputAccountSteps;

    public InputAccountEnterCallback(InputAccountStepMap inputAccountSteps) {
        this.inputAccountSteps = inputAccountSteps;
    }

    @Override
    public void onEvent(String eventId) {
        InputAccount.CardEventListener listener = inputAccountSteps.inputAccount.cardEventListener;
        if (listener != null) {
            listener.onEvent(eventId);
        }
    }
}
