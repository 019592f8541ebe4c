/*
 * Hands the terminal's ZIP code step to the app's onEnterZip along with the manager from
 * getInstance(), ignoring the step's data. The app then answers through the manager, and its
 * handler runs on the thread that called handle, before handle returns.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.step;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.InputAccountCallbackManager;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputAccountCallback;
import com.pax.posproto.aidl.poslink.callback.step.StepHandler;

public class EnterZipStep implements StepHandler<InputAccountCallback> {
    @Override
    public void handle(String data, InputAccountCallback inputAccountCallback) {
        CommLog.v("onEnterZip");
        inputAccountCallback.onEnterZip(InputAccountCallbackManager.getInstance());
    }
}
