/*
 * Holds one PIN-block request plus both the RenvaNix callback and a GetPINBlockCallback. When run,
 * it starts the exchange through the shared GetPINBlock instance's communicateWithCallback,
 * supplying a step map that turns terminal PIN steps into listener events.
 */
package com.pax.poslink.fullIntegration;

import android.content.Context;

import com.pax.renvanix.CommSetting;
import com.pax.poslink.aidl.BaseRenvaNixCallback;
import com.pax.poslink.aidl.step.IOneStep;

public final class GetPinBlockTask implements Runnable{
    public final Context context;
    public final GetPINBlock.GetPINBlockRequest request;
    public final CommSetting commSetting;
    public final BaseRenvaNixCallback callback;
    public final GetPINBlock.GetPINBlockCallback pinBlockCallback;
    public final IOneStep.HandlerRunnerContainer handlerContainer;
    public final GetPinBlockResponseHolder responseHolder;

    public GetPinBlockTask(
            Context context,
            GetPINBlock.GetPINBlockRequest request,
            CommSetting commSetting,
            BaseRenvaNixCallback callback,
            GetPINBlock.GetPINBlockCallback pinBlockCallback,
            IOneStep.HandlerRunnerContainer handlerContainer,
            GetPinBlockResponseHolder responseHolder
    ) {
        this.context = context;
        this.request = request;
        this.commSetting = commSetting;
        this.callback = callback;
        this.pinBlockCallback = pinBlockCallback;
        this.handlerContainer = handlerContainer;
        this.responseHolder = responseHolder;
    }

    @Override
    public void run() {
        // A new step map is built on every run and bound to the same singleton that does the
        // communicating. Its callbacks therefore read that instance's PIN listener. The request is
        // packed only now, so later edits to it still count.
        GetPINBlock.getInstance().communicateWithCallback(
                context,
                request.pack(),
                commSetting,
                callback,
                pinBlockCallback,
                handlerContainer,
                new GetPinBlockStepMap(GetPINBlock.getInstance()),
                responseHolder
        );
    }
}
