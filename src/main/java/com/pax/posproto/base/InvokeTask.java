/*
 * Runs one reflected protocol call as a Callable on a pool thread, logging a start and a finish
 * line around it and, for process calls that return ProtoResult, any failure.
 */
package com.pax.posproto.base;

import com.pax.poscomm.utils.CommLog;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import unnamed.Strings;

public class InvokeTask implements Callable<Object> {

	public final ProtoHandler handler;
	public final Method method;
	public final Object[] args;

	public InvokeTask(ProtoHandler handler, Method method, Object[] args) {
		this.handler = handler;
		this.method = method;
		this.args = args;
	}

	@Override
	public Object call() throws Exception {
		String methodName = method.getName();
		String fmtTag = Strings.buildTag("[----%s", methodName, "----]");
		String returnName = method.getReturnType().getName();

		Object result;
		try {
            CommLog.i(String.format(fmtTag, "Start "));
			// The call targets handler.proto, not the proxy, so it does not re-enter the handler.
			result = method.invoke(handler.proto, args);
			ProtoHandler.logFailure(handler, methodName, returnName, result);
		} catch (Exception e) {// NOSONAR
			// Wrapping means every failure reaches the submitter as an ExecutionException.
			throw new Exception(e);
		} finally {
			CommLog.i(String.format(fmtTag, "Finish "));
		}
		return result;
	}
}
