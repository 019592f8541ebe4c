/*
 * Holds one input-account request together with the RenvaNix callback and an InputAccountCallback.
 * When run, it starts the exchange through the shared InputAccount instance's
 * communicateWithCallback and supplies a step map, so each terminal step during account entry can
 * reach the caller's listeners.
 */
package com.pax.poslink.fullIntegration;

import android.content.Context;

import com.pax.renvanix.CommSetting;
import com.pax.poslink.aidl.BaseRenvaNixCallback;
import com.pax.poslink.aidl.step.IOneStep;

public final class InputAccountTask implements Runnable {
    public final Context context;
    public final InputAccount.InputAccountRequest request;
    public final CommSetting commSetting;
    public final BaseRenvaNixCallback callback;
    public final IOneStep.HandlerRunnerContainer handlerContainer;
    public final ResultHolder responseHolder;
    public final InputAccount.InputAccountCallback inputCallback;

    public InputAccountTask(
            Context context,
            InputAccount.InputAccountRequest request,
            CommSetting commSetting,
            BaseRenvaNixCallback callback,
            InputAccount.InputAccountCallback inputCallback,
            IOneStep.HandlerRunnerContainer handlerContainer,
            ResultHolder responseHolder
    ) {
        this.context = context;
        this.request = request;
        this.commSetting = commSetting;
        this.callback = callback;
        this.inputCallback = inputCallback;
        this.handlerContainer = handlerContainer;
        this.responseHolder = responseHolder;
    }

    @Override
    public void run() {
        // The request is packed at run time. A new InputAccountStepMap bound to the same singleton
        // is built on every run, so the step callbacks read that instance's listeners.
        InputAccount.getInstance().communicateWithCallback(
                context, request.pack(),
                commSetting,
                callback,
                inputCallback,
                handlerContainer,
                new InputAccountStepMap(InputAccount.getInstance()),
                responseHolder
        );
    }
}
