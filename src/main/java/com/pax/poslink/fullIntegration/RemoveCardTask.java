/*
 * Builds one remove-card exchange and runs it through the shared RemoveCard instance. The step map
 * handed to the exchange contains only the WARN_REMOVE_CARD step.
 */
package com.pax.poslink.fullIntegration;

import android.content.Context;

import com.pax.renvanix.CommSetting;
import com.pax.renvanix.ManageRequest;
import com.pax.poslink.aidl.BaseRenvaNixCallback;
import com.pax.poslink.aidl.step.IOneStep;
import com.pax.poslink.aidl.step.RemoveCardStep;

import java.util.HashMap;

/**
 * Runnable that starts a remove-card exchange, reporting through both the RenvaNix callback and
 * removeCallback.
 */
public final class RemoveCardTask implements Runnable {
    public final Context context;
    public final RemoveCard.RemoveCardRequest request;
    public final CommSetting commSetting;
    public final BaseRenvaNixCallback callback;
    public final IOneStep.HandlerRunnerContainer handlerContainer;
    public final RemoveCard.RemoveCardCallback removeCallback;
    public final RemoveCardResponseHolder responseHolder;

    public RemoveCardTask(
            Context context,
            RemoveCard.RemoveCardRequest request,
            CommSetting commSetting,
            BaseRenvaNixCallback callback,
            RemoveCard.RemoveCardCallback removeCallback,
            IOneStep.HandlerRunnerContainer handlerContainer,
            RemoveCardResponseHolder responseHolder
    ) {
        this.context = context;
        this.request = request;
        this.commSetting = commSetting;
        this.callback = callback;
        this.removeCallback = removeCallback;
        this.handlerContainer = handlerContainer;
        this.responseHolder = responseHolder;
    }

    @Override
    public void run() {
        // The instance is held as FullIntegrationBase, so only the base class's
        // communicateWithCallback is used here.
        FullIntegrationBase instance = RemoveCard.getInstance();
        ManageRequest packedRequest = request.pack();
        // The map is created on every run, so steps added here never pile up across runs.
        HashMap steps = new RemoveCardStepMap();
        // WARN_REMOVE_CARD is the only step name this map registers.
        steps.put("WARN_REMOVE_CARD", new RemoveCardStep());
        // removeCallback is passed alongside the RenvaNix callback, and the same responseHolder
        // object is reused on every run of this task.
        instance.communicateWithCallback(
                context,
                packedRequest,
                commSetting,
                callback,
                removeCallback,
                handlerContainer,
                steps,
                responseHolder);
    }
}
