/*
 * Wraps one final response and its callback as a Runnable so the finish notification can be
 * queued. onFinish runs on whichever thread runs the task.
 */
package com.pax.poslink.fullIntegration;

import com.pax.poslink.aidl.BaseRenvaNixCallback;
import com.pax.poslink.base.BaseResponse;

public final class FinishCallbackTask implements Runnable{
    public final BaseRenvaNixCallback callback;
    public final BaseResponse response;

    public FinishCallbackTask(BaseRenvaNixCallback callback, BaseResponse response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        callback.onFinish(response);
    }
}
