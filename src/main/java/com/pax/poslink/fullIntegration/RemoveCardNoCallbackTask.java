/*
 * Captures one remove-card request with its comm settings, callback, handler container and
 * response holder. When run, it sends the request through the shared RemoveCard instance's
 * communicateWithoutCallback. No step map or RemoveCardCallback is passed on this path.
 */
package com.pax.poslink.fullIntegration;

import android.content.Context;

import com.pax.renvanix.CommSetting;
import com.pax.poslink.aidl.BaseRenvaNixCallback;
import com.pax.poslink.aidl.step.IOneStep;

public final class RemoveCardNoCallbackTask implements Runnable {
    public final Context context;
    public final RemoveCard.RemoveCardRequest request;
    public final CommSetting commSetting;
    public final BaseRenvaNixCallback callback;
    public final IOneStep.HandlerRunnerContainer handlerContainer;
    public final RemoveCardResponseHolder responseHolder;

    public RemoveCardNoCallbackTask(
            Context context,
            RemoveCard.RemoveCardRequest request,
            CommSetting commSetting,
            BaseRenvaNixCallback callback,
            IOneStep.HandlerRunnerContainer handlerContainer,
            RemoveCardResponseHolder responseHolder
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
        // The request is packed when the task runs, so edits to it made before then are included.
        RemoveCard.getInstance().communicateWithoutCallback(
                context,
                request.pack(),
                commSetting,
                callback,
                handlerContainer,
                responseHolder
        );
    }
}
