package com.pax.poslink.aidl.step;

import com.pax.poslink.aidl.BaseAIDLCallback;
import com.pax.poslink.fullIntegration.FullIntegrationBase;
import com.pax.poslink.util.LogStaticWrapper;

/**
 * ENTER_PIN of an authorize-card request: PIN entry (re)starts with no digit entered, so the PIN
 * listener is told the PIN is clear.
 */
public class EnterPinStep implements IOneStep<BaseAIDLCallback> {
    public final FullIntegrationBase.BaseEnterPinCallback callback;

    public EnterPinStep(FullIntegrationBase.BaseEnterPinCallback callback) {
        this.callback = callback;
    }

    @Override
    public void handle(String content, BaseAIDLCallback ignored) {
        LogStaticWrapper.getLog().v("onEnterPin");
        callback.onClearPin();
    }
}
