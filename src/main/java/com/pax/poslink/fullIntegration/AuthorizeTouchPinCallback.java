package com.pax.poslink.fullIntegration;

import com.pax.posproto.aidl.poslink.callback.getpinblock.EnterPinCallBackExpand;
import com.pax.posproto.aidl.poslink.callback.getpinblock.step.TouchPinStep;

/**
 * Registered for RNIB_TOUCH; a touch of the PIN pad reaches the AuthorizeCard's enterPinCallBack
 * when it is an EnterPinCallBackExpand.
 */
public final class AuthorizeTouchPinCallback implements TouchPinStep.TouchPinCallback {
    public final AuthorizeCardPinStepMap pinSteps;

    public AuthorizeTouchPinCallback(AuthorizeCardPinStepMap pinSteps) {
        this.pinSteps = pinSteps;
    }

    @Override
    public void onTouched() {
        FullIntegrationBase.BaseEnterPinCallback enterPinCallBack = pinSteps.card.enterPinCallBack;
        if (enterPinCallBack instanceof EnterPinCallBackExpand) {
            ((EnterPinCallBackExpand) enterPinCallBack).onTouchPINPad();
        }
    }
}
