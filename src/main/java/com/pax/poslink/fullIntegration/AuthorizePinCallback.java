/*
 * Forwards PIN key events for card authorization to whatever PIN listener the map's card holds.
 * The listener is looked up on each call, so one set or replaced after the map was built still
 * receives later events.
 */
package com.pax.poslink.fullIntegration;

public final class AuthorizePinCallback implements AuthorizeCard.EnterPinCallBack {
    public final AuthorizeCardPinStepMap pinSteps;

    public AuthorizePinCallback(AuthorizeCardPinStepMap pinSteps) {
        this.pinSteps = pinSteps;
    }

    @Override
    public void onAddedPinCharacter() {
        FullIntegrationBase.BaseEnterPinCallback enterPinCallBack = pinSteps.card.enterPinCallBack;
        // With no listener the event is dropped, not queued.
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
