/*
 * Answers a processing step. Message updates go to the update listener as the terminal shows them,
 * and the step's end goes to the step callback.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.handler;

import com.pax.posproto.aidl.poslink.callback.inputaccount.ProcessingMessageUpdateCallback;
import com.pax.posproto.aidl.poslink.callback.step.CurrentStepCallback;

public interface HandleProcessing {
    void handleProcessing(ProcessingMessageUpdateCallback processingMessageUpdateCallback, CurrentStepCallback callback);
}
