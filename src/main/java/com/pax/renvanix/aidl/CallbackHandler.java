package com.pax.renvanix.aidl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pax.poslink.util.LogStaticWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Takes the messages of the callback service for an AIDLCallbackConnection: what 2 is the reply to
 * the request, 3 a step event (answered through the MessageSender), 5 the service's version and
 * input-area support, 6 a step forwarded, 7 a step failed, 8 a step notice. Each carries its JSON
 * under "MSG_JSON".
 */
public class CallbackHandler extends Handler {
    public WeakReference<AIDLCallbackConnection> connection;
    public int versionCode;

    public CallbackHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        AIDLCallbackConnection conn = connection.get();
        if (conn == null) {
            return;
        }
        String json = msg.getData().getString("MSG_JSON");
        AIDLCallbackConnection.AIDLCallback callback = conn.callback;
        switch (msg.what) {
            case 2:
                conn.responseJson = json;
                conn.connectLock.open();
                break;
            case 5:
                AIDLCallbackConnection.inputAreaEnabled = false;
                try {
                    JSONObject info = new JSONObject(json);
                    versionCode = info.optInt("version_name");
                    AIDLCallbackConnection.inputAreaEnabled = info.optBoolean("support_area");
                } catch (JSONException e) {
                    LogStaticWrapper.getLog().exceptionLog(e);
                }
                break;
            case 3:
                if (callback != null) {
                    callback.onEvent(json, new AIDLCallbackConnection.MessageSender(msg.replyTo, versionCode));
                }
                break;
            case 6:
                if (callback != null) {
                    callback.onForward(json);
                }
                break;
            case 7:
                if (callback != null) {
                    callback.onFail(json);
                }
                break;
            case 8:
                if (callback != null) {
                    callback.onNotify(json);
                }
                break;
            default:
                break;
        }
    }
}
