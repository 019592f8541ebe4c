package com.pax.posproto.aidl.poslink.callback.authorizecard.step;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.PinCallbackManager;
import com.pax.posproto.aidl.poslink.callback.authorizecard.AuthorizeCallback;
import com.pax.posproto.aidl.poslink.callback.step.StepHandler;

public class EnterPinStep implements StepHandler<AuthorizeCallback> {
    public final EnterPinStepCallback callback;

    public EnterPinStep(EnterPinStepCallback callback) {
        this.callback = callback;
    }

    @Override
    public void handle(String data, AuthorizeCallback authorizeCallback) {
        CommLog.v("onEnterPin");
        // The raw step data goes to the step callback before PIN entry starts. Neither callback
        // nor authorizeCallback is null-checked.
        callback.callback(data);
        authorizeCallback.onEnterPinStart(PinCallbackManager.getInstance());
    }

    public interface EnterPinStepCallback {
        void callback(String message);
    }
}
