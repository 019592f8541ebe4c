package com.pax.poslink.aidl.step;

import com.pax.poslink.fullIntegration.InputAccount;
import com.pax.poslink.util.LogStaticWrapper;
import com.pax.posproto.aidl.poslink.callback.utils.JsonUnpackUtils;

/**
 * STATE_PROCESSING: the terminal's status code and message go to the flow's callback, then to the
 * update listener (which passes them on once the app has registered one with handleProcessing).
 */
public class ProcessingStep implements IOneStep<InputAccount.InputAccountCallback> {
    public final InputAccount.ProcessingMessageUpdateCallback callback;

    public ProcessingStep(InputAccount.ProcessingMessageUpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void handle(String content, InputAccount.InputAccountCallback inputAccountCallback) {
        String[] pair = JsonUnpackUtils.unpackPair(content);
        LogStaticWrapper.getLog().v("onProcessing: code:" + pair[0] + ", msg:" + pair[1]);
        inputAccountCallback.onProcessing(pair[0], pair[1]);
        callback.onUpdate(pair[0], pair[1]);
    }
}
