/*
 * Forwards a PIN-character-added step to an EnterPinCallBack by logging and calling
 * onAddedPinCharacter; the step data and the BaseCallback argument are never read.
 */
package com.pax.posproto.aidl.poslink.callback.getpinblock.step;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.BaseCallback;
import com.pax.posproto.aidl.poslink.callback.getpinblock.EnterPinCallBack;
import com.pax.posproto.aidl.poslink.callback.step.StepHandler;

public class AddedPinCharacterStep implements StepHandler {
    public final EnterPinCallBack callback;

    public AddedPinCharacterStep(EnterPinCallBack callback) {
        this.callback = callback;
    }

    @Override
    public void handle(String data, BaseCallback baseCallback) {
        // With a null callback the step is a no-op, and not even the log line is written.
        if (callback != null) {
            CommLog.v("onAddedPinCharacter");
            callback.onAddedPinCharacter();
        }
    }
}
