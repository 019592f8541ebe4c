package com.pax.posproto.aidl.poslink.callback;

import android.os.Handler;
import android.os.Message;

/**
 * Sends the app's answers of a step back to the payment app through the handler that delivered
 * the step: what 3 for a step's answer, what 8 for an input area, which goes only when the
 * payment app said it supports areas.
 */
public class InputAreaController {
    public final PosCallbackHandler router;
    public final Handler target;
    public final int version;

    public InputAreaController(PosCallbackHandler router, Handler target, int version) {
        this.router = router;
        this.target = target;
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    public void onStepResult(String state, String json) {
        send(3, state, json);
    }

    public void sendAreaUpdate(String state, String json) {
        send(3, state, json);
    }

    public boolean sendAreaInput(String state, String json) {
        return router.supportArea && send(8, state, json);
    }

    private boolean send(int what, String state, String json) {
        if (target == null) {
            return false;
        }
        Message message = Message.obtain(null, what);
        message.getData().putString("MSG_JSON", json);
        message.getData().putString("MSG_STATE", state);
        target.handleMessage(message);
        return true;
    }
}
