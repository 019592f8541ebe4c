/*
 * Drives one serial port through the terminal API's SerialPortManager, which is bound by
 * reflection. The constructor binds the singleton and five methods once, and each later call
 * passes the fixed port first. Only open reports failure, as a negative code. Close, send and
 * reset just log errors, and recv returns an empty array.
 */
package com.pax.poslink.device;

import android.content.Context;

import com.pax.poscomm.posapi.peripheries.NeptuneBase;
import com.pax.poslink.util.LogStaticWrapper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * One of the terminal's serial ports, bound through reflection to the terminal API's serial port
 * manager. open answers 0, or the API's error code negated (-1 when the API is missing).
 */
public class SerialPortDriver {
    /**
     * Messages keyed by open's results. -2 and -3 come from API codes 2 and 3, and -1 also covers
     * codes of zero or below.
     */
    public static final Map<Integer, String> ERROR_MSG_MAP = new HashMap<>();

    static {
        ERROR_MSG_MAP.put(-1, "Serial port API not available");
        ERROR_MSG_MAP.put(-2, "Invalid port attribute");
        ERROR_MSG_MAP.put(-3, "Port not available");
    }

    /**
     * The port is fixed at construction and is the first argument of every API call.
     */
    public final byte port;
    public Object manager;
    public Method openMethod;
    public Method closeMethod;
    public Method sendMethod;
    public Method recvMethod;
    public Method resetMethod;

    public SerialPortDriver(Context context, byte port) {
        this.port = port;
        try {
            Class<?> clazz = NeptuneBase.loadDex(context).loadClass("com.pax.api.SerialPortManager");
            manager = clazz.getMethod("getInstance").invoke(null);
            openMethod = clazz.getMethod("open", byte.class, String.class);
            closeMethod = clazz.getMethod("close", byte.class);
            sendMethod = clazz.getMethod("send", byte.class, byte[].class);
            recvMethod = clazz.getMethod("recv", byte.class, int.class, int.class);
            resetMethod = clazz.getMethod("reset", byte.class);
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
        }
    }

    public int open(String attribute) {
        try {
            openMethod.invoke(manager, port, attribute);
            return 0;
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            // invoke wraps the API's exception, so its cause is examined. For example, a cause
            // with code 3 returns -3, while a code of 0 or less returns -1.
            int code = PiccReader.getExceptionCode(e.getCause());
            return code > 0 ? -code : -1;
        }
    }

    public void close() {
        try {
            closeMethod.invoke(manager, port);
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
        }
    }

    public void send(byte[] data) {
        try {
            sendMethod.invoke(manager, port, data);
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
        }
    }

    public byte[] recv(int length, int timeout) {
        try {
            return (byte[]) recvMethod.invoke(manager, port, length, timeout);
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            // A failure returns an empty array, never null.
            return new byte[0];
        }
    }

    public void reset() {
        try {
            resetMethod.invoke(manager, port);
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
        }
    }
}
