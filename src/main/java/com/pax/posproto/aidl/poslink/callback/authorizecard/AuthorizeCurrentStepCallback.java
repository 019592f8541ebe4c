package com.pax.posproto.aidl.poslink.callback.authorizecard;

import com.pax.posproto.aidl.poslink.callback.step.CurrentStepCallback;

/**
 * A PIN step listener that is told when the next PIN try is the last.
 */
public interface AuthorizeCurrentStepCallback extends CurrentStepCallback {
    void onLastPinTry();
}
