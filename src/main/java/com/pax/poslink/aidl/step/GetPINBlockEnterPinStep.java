package com.pax.poslink.aidl.step;

import com.pax.poslink.fullIntegration.GetPINBlock;
import com.pax.poslink.util.LogStaticWrapper;

/**
 * ENTER_PIN of a PIN block request: the terminal starts PIN entry.
 */
public class GetPINBlockEnterPinStep implements IOneStep<GetPINBlock.GetPINBlockCallback> {
    @Override
    public void handle(String content, GetPINBlock.GetPINBlockCallback getPINBlockCallback) {
        LogStaticWrapper.getLog().v("onEnterPin");
        getPINBlockCallback.onEnterPinStart();
    }
}
