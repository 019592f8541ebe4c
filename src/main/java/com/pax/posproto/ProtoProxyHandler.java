/*
 * Builds protocol proxies whose result-producing calls are refused on the Android main thread.
 * create and createWithCallback build the delegate from the config, attach it to a new handler and
 * wrap it with newProxy, so every call on the returned object passes through invoke.
 */
package com.pax.posproto;

import android.os.Looper;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.base.IProtocol;
import com.pax.posproto.base.ProtoDelegate;
import com.pax.posproto.base.ProtoHandler;
import com.pax.posproto.callback.ProtoCallback;
import com.pax.posproto.config.ProtoCfg;
import com.pax.posproto.entity.ProtoResult;

import java.lang.reflect.Method;

public class ProtoProxyHandler extends ProtoHandler {

    public static <T extends IProtocol> T create(ProtoCfg cfg) {
        return createWithCallback(cfg, null);
    }

    public static <T extends IProtocol> T createWithCallback(ProtoCfg cfg, ProtoCallback cb) {
        ProtoDelegate protocol = createProto(cfg, cb);
        ProtoProxyHandler handler = new ProtoProxyHandler();
        handler.proto = protocol;

        return newProxy(protocol, handler);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // For methods that isProcessResult picks out by name and return type, a call from the main
        // thread gets a -1 ProtoResult and never reaches the delegate. All other calls go to the
        // superclass unchanged.
        if (isProcessResult(method.getName(), method.getReturnType().getName())) {

            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                ProtoResult ret = new ProtoResult();
                ret.errCode = -1;
                ret.errMsg = "Cannot Run in Main Thread.";
                CommLog.v(ret.errMsg);

                return ret;
            }
        }

        return super.invoke(proxy, method, args);
    }
}
