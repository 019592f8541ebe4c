/*
 * Performs DES through the device's ComputingManager, loaded via NeptuneBase and called by
 * reflection; the constructor resolves its singleton and des method, logging and leaving them null
 * on failure.
 */
package com.pax.poslink.device;

import android.content.Context;

import com.pax.poscomm.posapi.peripheries.NeptuneBase;
import com.pax.poslink.util.LogStaticWrapper;

import java.lang.reflect.Method;

public class ReflectDesCipher implements DesCipher{

    public final Object instance;
    public final Method desMethod;

    public ReflectDesCipher(Context context) {
        Object inst = null;
        Method method = null;
        try {
            Class<?> clazz = NeptuneBase.loadDex(context).loadClass("com.pax.api.ComputingManager");
            inst = clazz.getMethod("getInstance").invoke(null);
            method = clazz.getMethod("des", byte[].class, byte[].class, byte.class);
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
        }
        this.instance = inst;
        this.desMethod = method;
    }

    @Override
    public byte[] desCompute(byte[] input, byte[] key, byte mode) {
        // Any invoke failure, including a lookup that left the method null, is logged and turned
        // into an empty array instead of an exception, so callers see failure only as an empty
        // result.
        try {
            return (byte[])desMethod.invoke(instance, input, key, mode);
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            return new byte[0];
        }
    }
}
