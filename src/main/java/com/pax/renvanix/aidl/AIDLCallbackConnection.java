package com.pax.renvanix.aidl;

import android.content.Context;
import android.content.Intent;
import android.os.ConditionVariable;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.pax.renvanix.util.AndroidUtil;
import com.pax.poslink.util.LogStaticWrapper;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import connection.CallbackServiceConnection;
import connection.MultipleHostException;

/**
 * Connection to the RenvaNix_android host through an AIDL callback service.<br>
 * Requests are sent to the service by a messenger, and events coming back from the host are passed to the callback.<br>
 */
public class AIDLCallbackConnection implements IAIDLConnection {
    /**
     * Whether input area messages may be sent back to the service.
     */
    public static boolean inputAreaEnabled;
    /**
     * Callback which used to callback to client.
     */
    public AIDLCallback callback;
    /**
     * Service connection of aidl service.
     */
    public final CallbackServiceConnection serviceConnection;
    /**
     * Mark the current connect status.
     */
    public  volatile boolean connected;
    /**
     * ConditionVariable to force doCommunication waiting previous operation finish.
     */
    public ConditionVariable connectLock;
    /**
     * Response from RenvaNix_android host.
     */
    public String responseJson;
    /**
     * Messenger to track the message.
     */
    public Messenger clientMessenger;
    public Messenger serviceMessenger = null;
    public CallbackHandler handler;
    public final ConnectParam connectParam;
    public final HandlerThread handlerThread = new HandlerThread("AIDLCallbackConnection");

    public volatile boolean serviceError = false;
    public int errorCode;

    public final Context context;

    public static class MessageSender {
        public final Messenger messenger;
        public int versionCode;

        public MessageSender(Messenger messenger) {
            this.messenger = messenger;
        }

        public MessageSender(Messenger messenger, int versionCode) {
            this.messenger = messenger;
            this.versionCode = versionCode;
        }

        public int getVersionCode() {
            return versionCode;
        }

        /**
         * send response message to client
         *
         * @param state the state info of the response
         * @param msg   the body of the message
         */
        public void send(String state, String msg) {
            // A RemoteException is only logged here; the caller gets no signal that the message
            // was lost.
            try {
                Message m = createJsonMessage(3, msg);
                m.getData().putString("MSG_STATE", state);
                messenger.send(m);
            } catch (RemoteException e) {
                e.printStackTrace();
                LogStaticWrapper.getLog().exceptionLog(e);
            }
        }

        /**
         * Send the event message only if the service version is at least the given one.
         *
         * @param state      the state info of the response
         * @param msg        the body of the message
         * @param mininumVer the given lowest supported aidl-callback version number
         */
        public void send(String state, String msg, int mininumVer) {
            // versionCode stays 0 when the one-argument constructor is used, so any mininumVer
            // above 0 silently drops the message. For example, with versionCode 2 and mininumVer
            // 3, nothing is sent.
            if (versionCode < mininumVer) {
                // Do not support this event message.
                return;
            }

            try {
                Message m = createJsonMessage(3, msg);
                m.getData().putString("MSG_STATE", state);
                messenger.send(m);
            } catch (RemoteException e) {
                e.printStackTrace();
                LogStaticWrapper.getLog().exceptionLog(e);
            }
        }

        public boolean sendInputArea(String state, String msg) {
            try {
                // inputAreaEnabled is static and shared by every sender. A false return means
                // either the flag is off or the remote send failed.
                if (!inputAreaEnabled) {
                    return false;
                }

                Message m = createJsonMessage(8, msg);
                m.getData().putString("MSG_STATE", state);
                messenger.send(m);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
                LogStaticWrapper.getLog().exceptionLog(e);
                return false;
            }
        }
    }

    public static class ConnectParam {
        public final String serviceActionID;

        public ConnectParam(String serviceActionID) {
            this.serviceActionID = serviceActionID;
        }

        public String getServiceActionID() {
            return this.serviceActionID;
        }
    }

    /**
     * Build java client connection object.
     *
     * @param context        android context
     * @param eventInterface Callback implementation.
     */
    public AIDLCallbackConnection(Context context, ConnectParam paxConnectParam, String packageOverride, AIDLCallback eventInterface) {
        // This object is handed to the service connection. connect() waits on connectLock and then
        // only checks connected, so success depends on connected being set before that wait ends.
        this.serviceConnection = new CallbackServiceConnection(this);
        this.context = context;
        this.connectParam = paxConnectParam;
        // packageOverride is static in PaxAIDLConnection, so this changes host lookup for every
        // connection in the process, not only this one.
        PaxAIDLConnection.packageOverride = packageOverride;
        this.callback = eventInterface;

        // The thread must be started before getLooper(), which returns null for a thread that is
        // not running.
        this.handlerThread.start();
        CallbackHandler handler = new CallbackHandler(this.handlerThread.getLooper());
        // The handler holds the connection only weakly, so messages queued on the handler thread
        // do not keep this connection alive.
        handler.connection = new WeakReference<AIDLCallbackConnection>(this);
        this.handler = handler;
    }

    /**
     * Connect to aidl service.<br>
     * Client should call this before doing any other action.
     *
     * @param timeOut if connect not finish in timeout millisecond. System will stop waiting connect finish and return.
     * @return <ul><li>"SUCC" - if connect successful</li>
     * <li>"ERROR:MULTIPLE BROADPOS NOT ALLOWED" - if RenvaNix_android have multiple hosts</li>
     * <li>"ERROR:BROADPOS NOT FOUND" - if RenvaNix_android have no host found</li>
     * <li>"CONNECT TIMEOUT" - if connect timeout</li>
     * </ul>
     */
    @Override
    public String connect(int timeOut) {
        // A new ConditionVariable starts closed, so the block below waits until something opens it
        // or the timeout passes. Each call replaces the lock used by doCommunication.
        connectLock = new ConditionVariable();
        // An existing connection returns "SUCC" without binding again.
        if (!connected) {

            // find BroadPOS package name
            String packname;
            try {
                packname = PaxAIDLConnection.findBroadPosPackage(context);
            } catch (MultipleHostException e) {
                e.printStackTrace();
                return "ERROR:MULTIPLE BROADPOS NOT ALLOWED";
            }
            if (TextUtils.isEmpty(packname)) {
                return "ERROR:BROADPOS NOT FOUND";
            }

            // create aidl service intent
            Intent intentService = new Intent();
            intentService.setAction(connectParam.getServiceActionID());
            intentService.setPackage(packname);

            // start aidl service
            context.bindService(intentService, serviceConnection, Context.BIND_AUTO_CREATE);
            connectLock.block(timeOut);

            // Connect timout or connect without expected data return, can not connect to service.
            if (!connected) {
                return "CONNECT TIMEOUT";
            }
        }
        return "SUCC";
    }

    /**
     * Disconnect the callback communication from RenvaNix_android.
     */
    @Override
    public void disconnect() {
        // The thread is quit before the connected check, so it stops on every call, even when
        // connect never succeeded.
        handlerThread.quit();

        if (connected) {
            LogStaticWrapper.getLog().d("PaxAIDLConn:disconnect");
            context.unbindService(serviceConnection);
            connected = false;
            callback = null;
            clientMessenger = null;
            serviceMessenger = null;
            // Pending messages are dropped so that none is handled after callback and the
            // messengers are cleared.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Create a message object with the JSON string data
     *
     * @param what    the message id
     * @param jsonStr the JSON data
     * @return message
     */
    public static Message createJsonMessage(int what, String jsonStr) {
        // Message.obtain() takes a pooled message, and getData() creates the bundle that holds the
        // JSON under "MSG_JSON".
        Message retMsg = Message.obtain();
        retMsg.what = what;
        retMsg.getData().putString("MSG_JSON", jsonStr);
        return retMsg;
    }

    /**
     * Communicate with RenvaNix_android host. This method is a block method. Client should send next request after this method returned.
     *
     * @param request the JSON string to request RenvaNix_android.
     * @return The "msg" part of the data RenvaNix_android returned, or an error string.
     */
    @Override
    public String doCommunication(String request) {
        // block, to make sure doCommunication can only executed once at a time
        connectLock.close();

        // connect() must have run first, because it creates connectLock; serviceMessenger must
        // also be set by then. Closing the lock makes the block below wait for the reply path to
        // open it again.
        try {
            // format the JSON string
            JSONObject jsonObj = new JSONObject();
            // The request goes in as a string value, so it is escaped inside the outer JSON rather
            // than merged into it.
            jsonObj.put("msg", request);
            jsonObj.put("version", "2");
            jsonObj.put("app_unique", AndroidUtil.getPackageName(context));

            Message sendMsg = createJsonMessage(2, jsonObj.toString());

            try {
                serviceMessenger.send(sendMsg);
            } catch (RemoteException e) {
                e.printStackTrace();
                LogStaticWrapper.getLog().exceptionLog(e);
            }

            // block. wait for operation finish
            connectLock.block();
            // serviceError is checked first, so responseJson is read only when no error was
            // flagged.
            if (serviceError) {
                return "ERROR: SERVICE CONNECT EXCEPTION";
            } else {
                // Get "msg" section of the response JSON string, and return it
                jsonObj = new JSONObject(responseJson);
                // The reply must be JSON with a string "msg"; anything else ends up as "ERROR:JSON
                // ERROR".
                return jsonObj.getString("msg");
            }
        } catch (JSONException e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            return "ERROR:JSON ERROR";
        }
    }

    /**
     * AIDL callback interface.
     */
    public interface AIDLCallback {
        /**
         * Called when RenvaNix_android informs an event to the client.
         *
         * @param state       The state json string standing for the current event.
         * @param responseObj MessageSender used to send a response to RenvaNix_android.
         */
        void onEvent(String state, MessageSender responseObj);

        /**
         * Method use to forward message.
         *
         * @param pack JSON packet.
         */
        void onNotify(String pack);

        /**
         * Method Use to report error message.
         *
         * @param pack JSON error packet
         */
        void onFail(String pack);

        void onForward(String pack);
    }
}
