/*
 * Wraps an ICommProxy for AIDL transport and picks the channel class from the configured connect
 * channel name. connect, write, read and disconnect all forward to proxy, which must be set
 * through setProxy before any of them is called. notifyCallback lets a channel post a -259 message
 * to the handler callback stored in the AIDL config.
 */
package com.pax.posproto.aidl;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.RestrictTo;

import com.pax.poscomm.aidl.config.AIDLCfg;
import com.pax.poscomm.base.ICommProxy;
import com.pax.poscomm.config.CommCfg;
import com.pax.poscomm.entity.CommRequest;
import com.pax.poscomm.entity.CommResponse;
import com.pax.posproto.aidl.poslink.callback.CallbackChannel;
import com.pax.posproto.aidl.poslink.normal.NormalCommChannel;

public class AidlCommChannel {
    public final CommCfg commCfg;

    /**
     * Stays null until setProxy is called.
     */
    public ICommProxy proxy;

    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public AidlCommChannel(CommCfg commCfg) {
        this.commCfg = commCfg;
    }

    public static AidlCommChannel create(CommCfg commCfg) {
        AIDLCfg cfg = commCfg.getConnectCfg();

        // "renvanix_callback" selects CallbackChannel, and "renvanix" or an empty name selects
        // NormalCommChannel. Any other name gets this plain class.
        boolean isNativeCallBack = "renvanix_callback".equals(cfg.getConnectChannel());
        if (isNativeCallBack || "renvanix".equals(cfg.getConnectChannel()) || cfg.getConnectChannel().isEmpty()) {
            return isNativeCallBack ? new CallbackChannel(commCfg) : new NormalCommChannel(commCfg);
        }

        return new AidlCommChannel(commCfg);
    }

    public int connect() {
        return proxy.connect();
    }

    public int write(CommRequest request) {
        return proxy.write(request);
    }

    public int read(CommResponse response) {
        return proxy.read(response);
    }

    public void disconnect() {
        proxy.disconnect();
    }

    public final void setProxy(ICommProxy proxy) {
        this.proxy = proxy;
    }

    public void notifyCallback() {
        Handler.Callback callback = ((AIDLCfg) commCfg.getConnectCfg()).getCallback();
        if (callback != null) {
            // Does nothing when the config has no callback. The message has no target Handler, so
            // it goes straight to handleMessage on the calling thread.
            callback.handleMessage(Message.obtain(null, -259));
        }
    }
}
