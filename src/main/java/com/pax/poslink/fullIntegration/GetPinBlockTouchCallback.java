package com.pax.poslink.fullIntegration;

import com.pax.posproto.aidl.poslink.callback.getpinblock.step.TouchPinStep;

public final class GetPinBlockTouchCallback implements TouchPinStep.TouchPinCallback {
    public final GetPinBlockStepMap block;

    public GetPinBlockTouchCallback(GetPinBlockStepMap block) {
        this.block = block;
    }

    @Override
    public void onTouched() {
        GetPINBlock.EnterPinCallBack enterPinCallBack = block.block.enterPinCallBack;
        // Only an EnterPinCallBackExpand receives touch events; a plain EnterPinCallBack or null
        // ignores them.
        if (enterPinCallBack != null && enterPinCallBack instanceof GetPINBlock.EnterPinCallBackExpand) {
            ((GetPINBlock.EnterPinCallBackExpand) enterPinCallBack).onTouchPINPad();
        }
    }
}
