/*
 * Starts PIN-block entry by passing the PinBlockCallbackManager singleton to the given
 * GetPINBlockCallback's onEnterPinStart; the step data is only received, never parsed.
 */
package com.pax.posproto.aidl.poslink.callback.getpinblock.step;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.PinBlockCallbackManager;
import com.pax.posproto.aidl.poslink.callback.getpinblock.GetPINBlockCallback;
import com.pax.posproto.aidl.poslink.callback.step.StepHandler;

public class GetPINBlockEnterPinStep implements StepHandler<GetPINBlockCallback> {
    @Override
    public void handle(String data, GetPINBlockCallback getPINBlockCallback) {
        CommLog.v("onEnterPin");
        // getPINBlockCallback is dereferenced without a null check, so a null argument throws
        // NullPointerException.
        getPINBlockCallback.onEnterPinStart(PinBlockCallbackManager.getInstance());
    }
}
