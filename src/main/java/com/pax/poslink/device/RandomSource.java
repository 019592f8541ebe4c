/*
 * Draws random bytes from the terminal API's ComputingManager. The constructor looks up the
 * singleton and its random(int) method by reflection, once. nextBytes then invokes that method on
 * each call and wraps any failure in BaseSystemException.
 */
package com.pax.poslink.device;

import android.content.Context;

import com.pax.poscomm.posapi.peripheries.NeptuneBase;
import com.pax.poslink.exceptions.BaseSystemException;
import com.pax.poslink.util.LogStaticWrapper;

import java.lang.reflect.Method;

/**
 * Random bytes from the terminal's random generator, bound through reflection like ReflectDesCipher.
 */
public class RandomSource {

    public final Object instance;
    public final Method randomMethod;

    public RandomSource(Context context) {
        Object inst = null;
        Method method = null;
        try {
            Class<?> clazz = NeptuneBase.loadDex(context).loadClass("com.pax.api.ComputingManager");
            inst = clazz.getMethod("getInstance").invoke(null);
            method = clazz.getMethod("random", int.class);
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
        }
        this.instance = inst;
        this.randomMethod = method;
    }

    public byte[] nextBytes(int length) throws BaseSystemException {
        try {
            return (byte[]) randomMethod.invoke(instance, length);
        } catch (Exception e) {
            throw new BaseSystemException("random source failed", e);
        }
    }
}
