/*
 * Each call to connect resolves the first service for the action, starts a HandlerThread, and
 * binds while blocking on a ConditionVariable until the binding callback stores the service
 * Messenger or the timeout passes. That thread's Handler serves two roles: messages arriving from
 * the service are dispatched to onServiceMessage, while direct calls to its handleMessage forward
 * to the service. Replies queue up in a blocking queue, and read takes the oldest, so requests and
 * replies pair only by order. The service field is the shared state that says whether the channel
 * is bound. disconnect unbinds, stops the thread and empties the queue.
 */
package com.pax.posproto.aidl.poslink;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.pax.poscomm.aidl.config.AIDLCfg;
import com.pax.poscomm.config.CommCfg;
import com.pax.poscomm.constant.CommConst;
import com.pax.poscomm.entity.CommRequest;
import com.pax.poscomm.entity.CommResponse;
import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.AidlCommChannel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A channel to the payment app's Messenger service of the config's action. On connect it
 * registers its own Messenger (what 1). A request goes as what 2 with MSG_JSON {"msg", "version",
 * "app_unique"}; the service answers what 2 with MSG_JSON {"msg"}, which read returns. Every other
 * message of the service goes to the config's callback. A message that the callback hands back to
 * this channel's handler (handleMessage) is sent to the service.
 */
public class PosLinkChannel extends AidlCommChannel {
    /**
     * The same code marks both an outgoing request and an incoming reply.
     */
    public static final int MSG_REGISTER = 1;
    public static final int MSG_REQUEST = 2;
    /**
     * Milliseconds used for the bind wait and for read when the config's timeout is zero or
     * negative.
     */
    public static final int DEFAULT_TIMEOUT = 5000;

    /**
     * Set on the binding callback's thread and read by connect and sendToService; null means not
     * bound.
     */
    public Messenger service;
    public Messenger client;
    public Handler handler;
    public HandlerThread thread;
    /**
     * Filled on the handler thread and drained by read on the caller's thread.
     */
    public final LinkedBlockingQueue<String> replies = new LinkedBlockingQueue<>();
    /**
     * Opened once the service connects, so connect can block until then or until the timeout.
     */
    public final ConditionVariable bound = new ConditionVariable();

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = new Messenger(binder);
            // The direct call goes to sendToService, which sets replyTo to this channel's
            // Messenger, so the service learns where to answer; it runs before connect is
            // released.
            handler.handleMessage(Message.obtain(null, MSG_REGISTER));
            bound.open();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the Messenger is dropped; the thread keeps running until disconnect.
            service = null;
        }
    };

    public PosLinkChannel(CommCfg commCfg) {
        super(commCfg);
    }

    public boolean isCallbackMode() {
        return false;
    }

    private AIDLCfg cfg() {
        return commCfg.getConnectCfg();
    }

    private int timeout() {
        return cfg().getTimeOut() > 0 ? cfg().getTimeOut() : DEFAULT_TIMEOUT;
    }

    /**
     * -10 when no app serves the action, -110 when the bind does not complete in time.
     */
    @Override
    public int connect() {
        // Already bound: returns 0 without binding again.
        if (service != null) {
            return 0;
        }
        Context context = commCfg.getContext();
        Intent intent = new Intent(cfg().getAction());
        // A null context counts as no service found.
        List<ResolveInfo> found = context == null ? null : context.getPackageManager().queryIntentServices(intent, 0);
        if (found == null || found.isEmpty()) {
            return -10;
        }
        // With several apps serving the action, the first one in the returned list is used.
        intent.setClassName(found.get(0).serviceInfo.packageName, found.get(0).serviceInfo.name);
        thread = new HandlerThread("PosLinkChannel");
        thread.start();
        // onServiceMessage always returns true, so the overridden handleMessage never runs for
        // dispatched messages, only for direct calls, which send to the service.
        handler = new Handler(thread.getLooper(), this::onServiceMessage) {
            @Override
            public void handleMessage(Message msg) {
                sendToService(msg);
            }
        };
        client = new Messenger(handler);
        // Reset before binding so that the wait cannot pass on an earlier open.
        bound.close();
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            return -10;
        }
        // Returns as soon as the service connects; otherwise after the timeout, for example 5000
        // ms when the config gives 0, and a service still null then yields -110.
        bound.block(timeout());
        return service != null ? 0 : -110;
    }

    private boolean onServiceMessage(Message msg) {
        if (msg.what == MSG_REQUEST) {
            // A message without MSG_JSON queues "" as a reply; read then fails to parse it and
            // returns -200.
            replies.offer(msg.getData().getString("MSG_JSON", ""));
            return true;
        }
        Handler.Callback callback = cfg().getCallback();
        if (callback != null) {
            callback.handleMessage(msg);
        }
        return true;
    }

    private int sendToService(Message msg) {
        Messenger target = service;
        if (target == null) {
            return -150;
        }
        // A copy is sent, so the caller's message is left unchanged, and its replyTo points the
        // service at this channel's Messenger.
        Message copy = Message.obtain(msg);
        copy.replyTo = client;
        try {
            target.send(copy);
            return 0;
        } catch (RemoteException e) {
            CommLog.exceptionLog(e);
            return -150;
        }
    }

    @Override
    public int write(CommRequest request) {
        try {
            JSONObject json = new JSONObject().put("msg", request.getData()).put("version", "2")
                    .put("app_unique", commCfg.getContext().getPackageName());
            Message msg = Message.obtain(null, MSG_REQUEST);
            msg.getData().putString("MSG_JSON", json.toString());
            int ret = sendToService(msg);
            // Success counts the request's characters, not the JSON's: data "ABC" returns 3.
            return ret < 0 ? ret : request.getData().length();
        } catch (JSONException e) {
            CommLog.exceptionLog(e);
            return -150;
        }
    }

    /**
     * The "msg" of the next reply, into the response's buffer when it has one, else as its
     * string; 0 when none came within the response's timeout (the config's when it has none).
     */
    @Override
    public int read(CommResponse response) {
        try {
            // The response's timeout wins when positive; otherwise the config's, and otherwise
            // 5000.
            int wait = response.getTimeout() > 0 ? response.getTimeout() : timeout();
            String reply = replies.poll(wait, TimeUnit.MILLISECONDS);
            if (reply == null) {
                // An empty msg also returns 0, so the count alone does not tell it from a timeout.
                return 0;
            }
            String msg = new JSONObject(reply).optString("msg");
            if (response.getRecvBuffer() == null) {
                response.setRecvString(msg);
                return msg.length();
            }
            byte[] data = msg.getBytes(CommConst.BYTE_TO_STRING_CHARSET);
            // Longer data is cut to the buffer's length: 10 bytes with a receive length of 4 copy
            // and return 4, and the remaining bytes are dropped.
            int n = Math.min(data.length, response.getRecvLength());
            System.arraycopy(data, 0, response.getRecvBuffer(), 0, n);
            return n;
        } catch (InterruptedException | JSONException e) {
            CommLog.exceptionLog(e);
            return -200;
        }
    }

    @Override
    public void disconnect() {
        // A null thread means connect never started one or disconnect already ran; unbinding
        // happens only while a service is known.
        if (thread != null) {
            if (service != null) {
                commCfg.getContext().unbindService(connection);
            }
            thread.quit();
            thread = null;
        }
        service = null;
        // Drops replies that came but were never read, so none of them can answer a later request.
        replies.clear();
    }
}
