/*
 * Packs everything one card-authorization exchange needs into a Runnable so it can be run later on
 * another thread. Running it hands the packed request, comm settings, result callback, handler
 * container and response holder to the shared AuthorizeCard instance's communicateWithoutCallback.
 */
package com.pax.poslink.fullIntegration;

import android.content.Context;

import com.pax.renvanix.CommSetting;
import com.pax.poslink.aidl.BaseRenvaNixCallback;
import com.pax.poslink.aidl.step.IOneStep;

public final class AuthorizeCardTask implements Runnable {

    public final Context context;
    public final AuthorizeCard.AuthorizeRequest request;
    public final CommSetting commSetting;
    public final BaseRenvaNixCallback callback;
    /**
     * This task never reads the holder; it only passes it on.
     */
    public final AuthorizeResponseHolder responseHolder;
    public final IOneStep.HandlerRunnerContainer handlerContainer;

    public AuthorizeCardTask(
            Context context,
            AuthorizeCard.AuthorizeRequest request,
            CommSetting commSetting,
            BaseRenvaNixCallback callback,
            IOneStep.HandlerRunnerContainer handlerContainer,
            AuthorizeResponseHolder responseHolder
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
        // request.pack() runs here, at run time, so edits made to the request after the task was
        // built but before it runs are included. No step map is passed on this path.
        AuthorizeCard.getInstance().communicateWithoutCallback(
                context,
                request.pack(),
                commSetting,
                callback,
                handlerContainer,
                responseHolder
        );
    }

}
