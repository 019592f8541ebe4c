package com.pax.posproto.aidl.poslink.callback.inputaccount.handler;

import com.pax.posproto.aidl.poslink.callback.inputaccount.EnterSecurityCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputAreaParams;
import com.pax.posproto.aidl.poslink.callback.step.CurrentStepCallback;

/**
 * The terminal's secure input area while an input account step is on top; each call tells
 * whether it reached the terminal.
 */
public interface HandleInputArea {
    boolean hideInputArea();

    boolean resumeInputArea();

    boolean sendInputArea(InputAreaParams params, EnterSecurityCallback securityCallback);

    boolean isSupportSkipInputCVV();

    boolean skipInputCVV(CurrentStepCallback callback);
}
