/*
 * Channel variant that routes AIDL callback messages to a PosCallbackHandler. The constructor
 * rewrites the shared AIDL config: it sets the bind action and swaps the app's callback for a weak
 * wrapper, while keeping the app's callback for the router. connect creates the router when there
 * is none, write tells it which command type is going out, and disconnect releases it so the next
 * connect builds a new one.
 */
package com.pax.posproto.aidl.poslink.callback;

import android.os.Handler;
import android.os.Message;

import com.pax.poscomm.aidl.config.AIDLCfg;
import com.pax.poscomm.config.CommCfg;
import com.pax.poscomm.entity.CommRequest;
import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.PosLinkChannel;
import com.pax.posproto.aidl.poslink.callback.PosCallbackHandler;
import com.pax.posproto.config.ProtoCfg;
import com.pax.posproto.utils.ProtoCommUtils;

import java.lang.ref.WeakReference;

public class CallbackChannel extends PosLinkChannel {
    public final Handler.Callback originalCallback;
    public PosCallbackHandler callbackRouter;

    public CallbackChannel(CommCfg commCfg) {
        super(commCfg);
        AIDLCfg cfg = commCfg.getConnectCfg();
        cfg.setAction("com.pax.us.std.renvanix.callback.aidl");
        this.originalCallback = cfg.getCallback();
        // The config holds this channel only weakly, so keeping the config does not keep the
        // channel alive.
        cfg.setCallback(new WeakHandlerCallback(CallbackChannel.this));
    }

    @Override
    public int connect() {
        if (callbackRouter == null) {
            callbackRouter = new PosCallbackHandler(originalCallback);
        }

        return super.connect();
    }

    @Override
    public int write(CommRequest request) {
        // callbackRouter is created in connect, so connect must run before write. The outgoing
        // data is read as a CLASSIC-protocol request to find its command type.
        callbackRouter.selectProtocol(ProtoCommUtils.getRequestCmdType(request.getData(), ProtoCfg.ProtocolType.CLASSIC));
        return super.write(request);
    }

    @Override
    public void disconnect() {
        super.disconnect();

        // release callbackRouter
        if(callbackRouter!=null) {
            callbackRouter.release();
            callbackRouter = null;
        }
    }

    @Override
    public boolean isCallbackMode() {
        return true;
    }

    public static class WeakHandlerCallback implements Handler.Callback{
        // WeakReference to the outer class's instance
        public final WeakReference channelRef;

        public WeakHandlerCallback(CallbackChannel instance) {
            channelRef = new WeakReference(instance);
        }

        @Override
        public boolean handleMessage(Message msg) {
            CommLog.print("AIDLCallback:" + msg.what);
            CallbackChannel channel = (CallbackChannel) channelRef.get();
            // Returns false, leaving the message unhandled, when the channel has been collected or
            // between disconnect and the next connect.
            if (channel != null&& channel.callbackRouter !=null) {
                return channel.callbackRouter.dispatch(msg);
            }

            return false;
        }
    }
}
