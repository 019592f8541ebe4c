/*
 * Wraps the CommProxy that ProxyUtils picks for a config in a java.lang.reflect.Proxy, so every
 * call goes through invoke. With no comm implementation present, int methods return -10,
 * updateConfig and methods returning CommCfg still run, and the rest return null. Otherwise each
 * call is forwarded to the wrapped object by handleInvoke. handleInvoke logs int results and void
 * calls and rethrows the target's own exceptions.
 */
package com.pax.poscomm;

import com.pax.poscomm.base.ICommProxy;
import com.pax.poscomm.base.proxy.CommProxy;
import com.pax.poscomm.config.CommCfg;
import com.pax.poscomm.utils.CommLog;
import com.pax.poscomm.utils.ProxyUtils;

import app.io.DebugLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class CommProxyHandler implements InvocationHandler {
    public CommProxy proxy;

    public static <T extends ICommProxy> T createProxy(CommCfg commCfg) {
        CommProxy proxy = ProxyUtils.getProxy(commCfg);
        // A null from ProxyUtils means the configured comm type has no proxy, and createProxy
        // returns null.
        if (proxy != null) {
            ClassLoader classLoader = proxy.getClass().getClassLoader();

            Class<?>[] interfaces = new Class<?>[] {CommProxy.class};

            CommProxyHandler proxyHandler = new CommProxyHandler();
            proxyHandler.proxy = proxy;

            return (T) Proxy.newProxyInstance(classLoader, interfaces, proxyHandler);
        } else {
            DebugLog.log("CommType not supported");
            return null;
        }
    }

    @Override
    public Object invoke(Object proxy, final Method method, Object[] args) throws Throwable {
        if (this.proxy.getCommImpl() == null) {
            CommLog.v("PreCheck failed, skip invoke method");
            String returnTypeName = method.getReturnType().getName();
            if ("int".equals(returnTypeName)) {
                return -10;
            } else if (method.getName().equals("updateConfig")
                    || CommCfg.class.getName().equals(returnTypeName)) {
                // updateConfig and methods returning CommCfg stay accessible without a connector
                return handleInvoke(method, args);
            } else {
                return null;
            }
        } else {
            return handleInvoke(method, args);
        }
    }

    public final Object handleInvoke(final Method method, Object[] args) throws Throwable {
        Object result = null;

        String methodName = method.getName();
        String returnTypeName = method.getReturnType().getName();

        try {
            // Invokes the wrapped object rather than the generated proxy passed to invoke, which
            // would loop back into this handler.
            result = method.invoke(this.proxy, args);

            if ("int".equals(returnTypeName)) {
                int retCode = (int) result;
                // For read only a positive value is printed as a length; zero or negative read
                // results are not logged.
                if ("read".equals(methodName)) {
                    if (retCode > 0) {
                        CommLog.print("[read length " + retCode + "]");
                    }
                } else {
                    logCall(methodName, retCode < 0 ? "error: " + retCode : "success");
                }
            } else if ("void".equals(returnTypeName)) {
                logCall(methodName, "success");
            }
            return result;
        } catch (InvocationTargetException e) {
            // Unwraps the reflection wrapper so callers receive the exception thrown by the
            // wrapped method itself.
            throw e.getTargetException();
        } catch (Exception e) {
            CommLog.exceptionLog(e);
            DebugLog.logDetail("unexpected invocation exception: ", e.getMessage());
            return null;
        }
    }

    public static void logCall(String methodName, String msg) {
        CommLog.v("[" + methodName + " " + msg + "]");
    }
}
