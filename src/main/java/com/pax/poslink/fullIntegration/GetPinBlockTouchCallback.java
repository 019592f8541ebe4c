/*
 * Reports a touch on the PIN pad during PIN-block entry to the GetPINBlock's listener. It does so
 * only when that listener implements EnterPinCallBackExpand.
 */
package com.pax.poslink.fullIntegration;

import com.pax.posproto.aidl.poslink.callback.getpinblock.step.TouchPinStep;

public final class GetPinBlockTouchCallback implements TouchPinStep.TouchPinCallback {
    public final GetPinBlockStepMap pinSteps;

    public GetPinBlockTouchCallback(GetPinBlockStepMap pinSteps) {
        this.pinSteps = pinSteps;
    }

    @Override
    public void onTouched() {
        GetPINBlock.EnterPinCallBack enterPinCallBack = pinSteps.block.enterPinCallBack;
        // A plain EnterPinCallBack listener, or a null one, gets no touch event.
        if (enterPinCallBack != null && enterPinCallBack instanceof GetPINBlock.EnterPinCallBackExpand) {
            ((GetPINBlock.EnterPinCallBackExpand) enterPinCallBack).onTouchPINPad();
        }
    }
}
