/*
 * Captures one input-account request with its comm settings, callback, handler container and
 * result holder. When run, it sends the request through the shared InputAccount instance's
 * communicateWithoutCallback. No step map is passed, so the per-step handlers in
 * InputAccountStepMap do not take part on this path.
 */
package com.pax.poslink.fullIntegration;

import android.content.Context;

import com.pax.renvanix.CommSetting;
import com.pax.poslink.aidl.BaseRenvaNixCallback;
import com.pax.poslink.aidl.step.IOneStep;

public final class InputAccountNoCallbackTask implements Runnable {
    public final Context context;
    public final InputAccount.InputAccountRequest request;
    public final CommSetting commSetting;
    public final BaseRenvaNixCallback callback;
    public final IOneStep.HandlerRunnerContainer handlerContainer;
    public final ResultHolder responseHolder;

    public InputAccountNoCallbackTask(
            Context context,
            InputAccount.InputAccountRequest request,
            CommSetting commSetting,
            BaseRenvaNixCallback callback,
            IOneStep.HandlerRunnerContainer handlerContainer,
            ResultHolder responseHolder) {
        this.context = context;
        this.request = request;
        this.commSetting = commSetting;
        this.callback = callback;
        this.handlerContainer = handlerContainer;
        this.responseHolder = responseHolder;
    }

    @Override
    public void run() {
        // Two holders are passed. responseHolder is the same object on every run, while the
        // InputAccountResultHolder is created afresh each time, so nothing stored in it carries
        // from one run to the next.
        InputAccount.getInstance().communicateWithoutCallback(
                context,
                request.pack(),
                commSetting,
                callback,
                handlerContainer,
                responseHolder,
                new InputAccountResultHolder()
        );
    }
}
