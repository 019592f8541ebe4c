/*
 * Forwards PIN character additions and clears during PIN-block entry to the GetPINBlock's current
 * PIN listener. Each call reads the listener again and skips the event when it is null.
 */
package com.pax.poslink.fullIntegration;

public final class GetPinBlockPinCallback implements GetPINBlock.EnterPinCallBack {
    public final GetPinBlockStepMap pinSteps;

    public GetPinBlockPinCallback(GetPinBlockStepMap pinSteps) {
        this.pinSteps = pinSteps;
    }

    @Override
    public void onAddedPinCharacter() {
        FullIntegrationBase.BaseEnterPinCallback enterPinCallBack = pinSteps.block.enterPinCallBack;
        if (enterPinCallBack != null) {
            enterPinCallBack.onAddedPinCharacter();
        }
    }

    @Override
    public void onClearPin() {
        FullIntegrationBase.BaseEnterPinCallback enterPinCallBack = pinSteps.block.enterPinCallBack;
        if (enterPinCallBack != null) {
            enterPinCallBack.onClearPin();
        }
    }
}
