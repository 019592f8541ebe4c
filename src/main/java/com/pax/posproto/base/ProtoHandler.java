/*
 * Builds protocol objects from configuration and routes calls on their proxies onto a shared
 * thread pool. invoke wraps each call in an InvokeTask, submits it to the handler's executor and
 * blocks on the Future, so the caller sees a synchronous call while the work runs on a pool
 * thread. The proto field is read on every call and must be set first; if it reports not
 * initialised, no task is submitted. Failures on the pool are turned into a ProtoResult with
 * errCode -1 and the exception's message.
 */
package com.pax.posproto.base;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.callback.ProtoCallback;
import com.pax.posproto.config.ProtoCfg;
import com.pax.posproto.entity.ProtoResult;
import com.pax.posproto.utils.ProtoCommUtils;
import com.pax.posproto.utils.ProtoUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import app.io.DebugLog;

public abstract class ProtoHandler implements InvocationHandler {

	/**
	 * Maps the configured comm type to a protocol, initialises it with the config and callback,
	 * and returns null when no protocol exists for that type.
	 */
	public static <T extends BaseProtocol> T createProto(ProtoCfg protoCfg, ProtoCallback protoCallback) {
		String commType = protoCfg.commCfg().getType();
		CommLog.i("[----Start create '"+commType+"' protocol----]");
		BaseProtocol proto = ProtoCommUtils.getProto(ProtoUtils.convertProtoType(commType));// 动态绑定
		if (proto != null) {
			proto.init(protoCfg, protoCallback);
			CommLog.i("[----Finish create '"+commType+"' protocol----]");
			@SuppressWarnings("unchecked")
			T ret = (T)proto;
			return ret;
		} else {
			DebugLog.log("CommType not supported");
			return null;
		}
    }
	
	
	
	public BaseProtocol proto;
	public ExecutorService executor;

	public ProtoHandler() {

		executor = Executors.newCachedThreadPool(new ThreadFactory() {

			@Override
			public Thread newThread(Runnable runnable) {
				Thread thread = new Thread(runnable);
				// The default thread name "Thread-3" becomes "POSProtoThread-3".
				thread.setName("POSProtoThread-" + thread.getName().split("-")[1]);
				thread.setPriority(Thread.NORM_PRIORITY);
				return thread;
			}
		});
	}

    @Override
    public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
        if (proto.isInit()) {
	        InvokeTask task = new InvokeTask(this, method, args);

	        Future<Object> future = executor.submit(task);

	        try {
		        return future.get();
	        } catch (ExecutionException | InterruptedException e) {// NOSONAR
		        CommLog.exceptionLog(e);
                ProtoResult rsp = new ProtoResult();
                rsp.errCode = -1;
                rsp.errMsg = e.getLocalizedMessage();
		        return rsp;
            }
        } else {
	        String returnName = method.getReturnType().getName();
	        // When not initialised, methods that return ProtoResult get errCode -16 with "NOT
	        // INIT", and every other method returns null.
	        if (ProtoResult.class.getName().equals(returnName)) {
		        ProtoResult rsp = new ProtoResult();
                rsp.errCode = -16;
                rsp.errMsg = "NOT INIT";
                CommLog.v("NOT INIT");
		        return rsp;
            } else {
                return null;
            }
        }
    }

	/**
	 * The proxy implements only BaseProtocol and uses the protocol's class loader; the cast to T
	 * is unchecked.
	 */
	public static <T extends IProtocol> T newProxy(BaseProtocol proto, InvocationHandler handler) {
        @SuppressWarnings("unchecked")
        T ret = (T)Proxy.newProxyInstance(proto.getClass().getClassLoader(),
                new Class<?>[] { BaseProtocol.class }, handler);
        return ret;
    }

    public final boolean isProcessResult(String methodName, String returnName) {
        return "process".equals(methodName) && ProtoResult.class.getName().equals(returnName);
    }
    
    /**
     * Only process calls that return ProtoResult are checked, and only failures are logged.
     */
    public static void logFailure(ProtoHandler handler, String methodName, String returnName, Object result) {
        if (handler.isProcessResult(methodName, returnName)) {
	        ProtoResult pResult = (ProtoResult)result;
            if (!pResult.isSuccess()) {
		        CommLog.d(methodName + " " + "failed: " + pResult.errMsg);
            }
        }
    }

}
