/*
 * Relays PIN pad events from the terminal's ENTER_PIN step to the listener stored on the
 * AuthorizeCard that the step map belongs to. Each event reads that listener afresh, so the one
 * set most recently by authorizeCard is used. A null listener makes the event a no-op.
 */
package com.pax.poslink.fullIntegration;

/**
 * Registered for ENTER_PIN; forwards PIN events to the AuthorizeCard's enterPinCallBack.
 */
public final class AuthorizeEnterPinCallback implements AuthorizeCard.EnterPinCallBack {
    public final AuthorizeCardPinStepMap pinSteps;

    public AuthorizeEnterPinCallback(AuthorizeCardPinStepMap pinSteps) {
        this.pinSteps = pinSteps;
    }

    @Override
    public void onAddedPinCharacter() {
        FullIntegrationBase.BaseEnterPinCallback enterPinCallBack = pinSteps.card.enterPinCallBack;
        if (enterPinCallBack != null) {
            enterPinCallBack.onAddedPinCharacter();
        }
    }

    @Override
    public void onClearPin() {
        FullIntegrationBase.BaseEnterPinCallback enterPinCallBack = pinSteps.card.enterPinCallBack;
        if (enterPinCallBack != null) {
            enterPinCallBack.onClearPin();
        }
    }
}
