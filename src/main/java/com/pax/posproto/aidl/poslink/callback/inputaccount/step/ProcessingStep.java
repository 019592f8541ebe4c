/*
 * Reports a processing update: JsonUnpackUtils.unpackPair splits the payload into a code and a
 * message, which go to InputAccountCallback.onProcessing together with the
 * InputAccountCallbackManager singleton.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.step;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.InputAccountCallbackManager;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputAccountCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.ProcessingMessageUpdateCallback;
import com.pax.posproto.aidl.poslink.callback.step.StepHandler;
import com.pax.posproto.aidl.poslink.callback.utils.JsonUnpackUtils;

public class ProcessingStep implements StepHandler<InputAccountCallback> {
    public final ProcessingMessageUpdateCallback callback;

    public ProcessingStep(ProcessingMessageUpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void handle(String data, InputAccountCallback inputAccountCallback) {
        // Index 0 is taken as the code and index 1 as the message, so the returned array needs at
        // least two entries or this throws ArrayIndexOutOfBoundsException.
        String[] pair = JsonUnpackUtils.unpackPair(data);
        String code = pair[0];
        String message = pair[1];
        CommLog.v("onProcessing: code:" + code + ", msg:" + message);
        inputAccountCallback.onProcessing(InputAccountCallbackManager.getInstance(), code, message);
    }
}
