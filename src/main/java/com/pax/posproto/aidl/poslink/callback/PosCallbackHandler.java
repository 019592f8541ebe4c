/*
 * Routes Android Messages by their what code to the callback handler chosen by selectProtocol.
 * Start messages (3) create an InputAreaController bound to the message target and to the
 * versionName taken from the last info message (5). Result, forward and step-update messages (8,
 * 6, 7) pass their json straight through. The cancel code (-259) is echoed to the handler
 * registered by a -257 message. selectProtocol must run before these messages; otherwise they are
 * consumed and ignored.
 */
package com.pax.posproto.aidl.poslink.callback;

import android.os.Handler;
import android.os.Message;

import com.pax.poscomm.utils.CommLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PosCallbackHandler {

    /**
     * Null until a known protocol is selected, and null again after release.
     */
    public RenvaNixCallbackHandler callback;

    public Handler.Callback handlerCallback;

    /**
     * Taken from version_name in the info message; optInt leaves it 0 when the key is absent,
     * while unparsable json keeps the previous value.
     */
    public int versionName;
    public boolean supportArea;

    /**
     * Registered by the -257 message and used to echo cancels.
     */
    public Handler handler;

    public PosCallbackHandler(Handler.Callback callback) {
        this.handlerCallback = callback;
    }

    /**
     * Builds the message that starts a step with the given state and json.
     */
    public static Message buildStartMessage(String state, String json){
        Message message = Message.obtain();
        message.what = 3;
        message.getData().putString("MSG_JSON", json);
        message.getData().putString("MSG_STATE", state);
        return message;
    }

    public static Message buildResultMessage(String state, String json){
        Message message = Message.obtain();
        message.what = 8;
        message.getData().putString("MSG_JSON", json);
        message.getData().putString("MSG_STATE", state);
        return message;
    }

    public static Message buildCancelMessage(){
        // Uses the same -259 code that dispatch treats as cancel, with no target.
        return Message.obtain(null, -259);
    }

    /**
     * Selects the callback handler for the given protocol; unknown protocols clear it.
     */
    public void selectProtocol(String protocol){
        // A null protocol throws, because switch on a String calls its hashCode.
        switch (protocol){
            case "A28":
                callback = PinBlockCallbackManager.getInstance();
                break;
            case "A40":
                callback = PinCallbackManager.getInstance();
                break;
            case "A50":
                callback = InputAccountCallbackManager.getInstance();
                break;
            default:
                callback = null;
                break;
        }
        if(callback != null){
            // The managers are singletons, so selecting the same protocol again re-initializes the
            // same instance.
            callback.init(handlerCallback);
        }
    }

    public boolean dispatch(Message msg) {
        switch (msg.what) {
            case 6: {
                if (callback != null) {
                    callback.onForward(msg.getData().getString("MSG_JSON"));
                }
                // Returns true even without a callback, so the message counts as handled.
                return true;
            }
            case 7: {
                if (callback != null) {
                    callback.onStepUpdate(msg.getData().getString("MSG_JSON"));
                }
                return true;
            }
            case 8: {
                if (callback != null) {
                    callback.scheduleStep(msg.getData().getString("MSG_JSON"));
                }
                return true;
            }
            case 3: {
                if (callback != null) {
                    // A new controller for each start, carrying the current versionName, so an
                    // info message must arrive first for a non-zero version.
                    InputAreaController controller = new InputAreaController(this, msg.getTarget(), versionName);

                    callback.start(msg.getData().getString("MSG_JSON"), controller);
                }
                return true;
            }
            case -259: //Got cancel message
            {
                Message message = buildCancelMessage();
                if(handler != null){
                    // Called directly on the current thread, not posted.
                    handler.handleMessage(message);
                }
                if (callback != null) {
                    callback.handleTopStepFailure();
                }
                return true;
            }
            case -257: {
                // Replies with code 1 to the sender's handler, which is kept for later cancels.
                Message message = Message.obtain(null, 1);
                handler = msg.getTarget();
                if (handler != null) {
                    handler.handleMessage(message);
                }
                return true;
            }
            case -256: {
                return true;
            }
            case 5: {
                String broadPosInfo = msg.getData().getString("MSG_JSON");
                // Cleared before parsing so that bad json leaves area support off.
                supportArea = false;
                try {
                    JSONObject jsonObject = new JSONObject(broadPosInfo);
                    supportArea = jsonObject.optBoolean("support_area");
                    versionName = jsonObject.optInt("version_name");
                    CommLog.v("BroadPOSVersion: " + versionName);
                } catch (JSONException e) {
                    CommLog.exceptionLog(e);
                }
                return true;
            }
            default: {
                break;
            }

        }
        // False lets the caller handle unknown codes.
        return false;
    }



    public void release() {
        if (callback != null) {
            callback.release();
            callback = null;
        }
        // After release the handler callback is null, so a later selectProtocol would initialize
        // managers with null.
        handlerCallback = null;
    }

}
