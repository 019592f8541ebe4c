/*
 * Relays a touch-PIN step to the TouchPinCallback supplied at construction, calling onTouched once
 * per handled step; data and baseCallback are not used.
 */
package com.pax.posproto.aidl.poslink.callback.getpinblock.step;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.BaseCallback;
import com.pax.posproto.aidl.poslink.callback.step.StepHandler;

public class TouchPinStep implements StepHandler {
    public final TouchPinCallback callback;

    public TouchPinStep(TouchPinCallback callback) {
        this.callback = callback;
    }

    @Override
    public void handle(String data, BaseCallback baseCallback) {
        if (callback != null) {
            CommLog.v("onTouchPin");
            callback.onTouched();
        }
    }

    /**
     * A single-method listener with no payload; handle invokes it after logging, and only if it is
     * non-null.
     */
    public interface TouchPinCallback {
        void onTouched();
    }
}
