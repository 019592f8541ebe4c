/*
 * Forwards a PIN-cleared step to an EnterPinCallBack through onClearPin; the incoming data string
 * and BaseCallback are ignored.
 */
package com.pax.posproto.aidl.poslink.callback.getpinblock.step;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.BaseCallback;
import com.pax.posproto.aidl.poslink.callback.getpinblock.EnterPinCallBack;
import com.pax.posproto.aidl.poslink.callback.step.StepHandler;

public class ClearPinStep implements StepHandler {
    public final EnterPinCallBack callback;

    public ClearPinStep(EnterPinCallBack callback) {
        this.callback = callback;
    }

    @Override
    public void handle(String data, BaseCallback baseCallback) {
        // When no callback was supplied, nothing is logged or called.
        if (callback != null) {
            CommLog.v("onClearPin");
            callback.onClearPin();
        }
    }
}
