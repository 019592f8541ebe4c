/*
 * Relays PIN-entry events from the CLEAR_PIN step to the card's current PIN listener. Both methods
 * read the listener afresh on every call.
 */
package com.pax.poslink.fullIntegration;

public final class AuthorizePinClearCallback implements AuthorizeCard.EnterPinCallBack {
    public final AuthorizeCardPinStepMap pinSteps;

    public AuthorizePinClearCallback(AuthorizeCardPinStepMap pinSteps) {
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
        // A null listener means nothing is listening, and the clear event is discarded.
        if (enterPinCallBack != null) {
            enterPinCallBack.onClearPin();
        }
    }

}
