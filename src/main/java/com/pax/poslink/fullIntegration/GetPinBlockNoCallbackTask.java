/*
 * Captures one PIN-block request with its comm settings, callback, handler container and response
 * holder. When run, it sends the request through the shared GetPINBlock instance's
 * communicateWithoutCallback. No step map or PIN-block callback is involved, so PIN key events are
 * not routed through this path.
 */
package com.pax.poslink.fullIntegration;

import android.content.Context;

import com.pax.renvanix.CommSetting;
import com.pax.poslink.aidl.BaseRenvaNixCallback;
import com.pax.poslink.aidl.step.IOneStep;

public final class GetPinBlockNoCallbackTask implements Runnable {
    public final Context context;
    public final GetPINBlock.GetPINBlockRequest request;
    public final CommSetting commSetting;
    public final BaseRenvaNixCallback callback;
    public final IOneStep.HandlerRunnerContainer handlerContainer;
    public final GetPinBlockResponseHolder responseHolder;

    public GetPinBlockNoCallbackTask(
            Context context,
            GetPINBlock.GetPINBlockRequest request,
            CommSetting commSetting,
            BaseRenvaNixCallback callback,
            IOneStep.HandlerRunnerContainer handlerContainer,
            GetPinBlockResponseHolder responseHolder
    ) {
        this.context = context;
        this.request = request;
        this.commSetting = commSetting;
        this.callback = callback;
        this.handlerContainer = handlerContainer;
        this.responseHolder = responseHolder;
    }

    @Override
    public void run() {
        // The request is packed at run time, not at construction. The same responseHolder object
        // is passed on every run of this task.
        GetPINBlock.getInstance().communicateWithoutCallback(
                context,
                request.pack(),
                commSetting,
                callback,
                handlerContainer,
                responseHolder
        );
    }
}
