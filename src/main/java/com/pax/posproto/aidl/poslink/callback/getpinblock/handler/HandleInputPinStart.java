/*
 * Starts PIN entry on the terminal. Key presses go to the PIN listener and the step's outcome goes
 * to the step callback.
 */
package com.pax.posproto.aidl.poslink.callback.getpinblock.handler;

import com.pax.posproto.aidl.poslink.callback.getpinblock.EnterPinCallBack;
import com.pax.posproto.aidl.poslink.callback.step.CurrentStepCallback;

public interface HandleInputPinStart {
    void handleInputPinStart(EnterPinCallBack enterPinCallback, CurrentStepCallback callback);
}
