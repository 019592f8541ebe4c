/*
 * Reports that one security character was deleted by calling
 * EnterSecurityCallback.onDeletedSecurityCharacter; neither the step payload nor the BaseCallback
 * argument is consulted.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.step;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.BaseCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.EnterSecurityCallback;
import com.pax.posproto.aidl.poslink.callback.step.StepHandler;

public class DeletedSecurityCharStep implements StepHandler {
    public final EnterSecurityCallback callback;

    public DeletedSecurityCharStep(EnterSecurityCallback callback) {
        this.callback = callback;
    }

    @Override
    public void handle(String data, BaseCallback baseCallback) {
        // If no callback was given, the step is ignored entirely, including its log line.
        if (callback != null) {
            CommLog.v("onDeletedSecurityCharacter");
            callback.onDeletedSecurityCharacter();
        }
    }
}
