/*
 * Wraps a hardware barcode scanner SDK loaded at runtime from a separate dex. The constructor
 * resolves its manager singleton and methods once, and each wrapper invokes them reflectively.
 * Every wrapper logs a failure and rethrows it as a PaxScannerHwException whose
 * EScannerHwException value comes from getExceptionCode and toScannerError. Scanner settings and
 * the barcode map are string-keyed maps passed straight to and from the SDK calls.
 */
package com.pax.poslink.device;

import android.content.Context;

import com.pax.poscomm.posapi.peripheries.NeptuneBase;
import com.pax.poslink.entity.ScanResult;
import com.pax.poslink.exceptions.EScannerHwException;
import com.pax.poslink.exceptions.PaxScannerHwException;
import com.pax.poslink.util.LogStaticWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

public class ScannerHw implements ScannerInterface {
    /**
     * Manager singleton from the dex; it is the receiver of every call and stays null if binding
     * failed.
     */
    public Object manager;
    public Method scanOpenMethod;
    public Method scanCloseMethod;
    public Method scanStopMethod;
    public Method scanReadMethod;
    public Method getBarcodeMapMethod;
    public Method setBarcodeMapMethod;
    public Method getScannerSettingsMethod;
    public Method setScannerSettingsMethod;

    /**
     * There is no shared instance here, so each construction calls NeptuneBase.loadDex again and
     * rebinds every method. Binding failures are only logged, leaving the affected Method fields
     * null.
     */
    public ScannerHw(Context context) {
        Class clazz;
        try {
            // The scanner SDK is loaded from a separate dex and bound through reflection
            final ClassLoader dexClassLoader = NeptuneBase.loadDex(context);
            clazz = dexClassLoader.loadClass("com.pax.api.scanner.hw.ScannerManagerHw");
            Method getInstanceMethod = clazz.getMethod("getInstance");
            manager = getInstanceMethod.invoke(null);
            scanOpenMethod = clazz.getMethod("scanOpen");
            scanCloseMethod = clazz.getMethod("scanClose");
            scanStopMethod = clazz.getMethod("scanStop");
            scanReadMethod = clazz.getMethod("scanRead", int.class);
            getBarcodeMapMethod = clazz.getMethod("getBarcodeMap");
            getScannerSettingsMethod = clazz.getMethod("getScannerSettings");
            setBarcodeMapMethod = clazz.getMethod("setBarcodeMap", new Class[]{Map.class});
            setScannerSettingsMethod = clazz.getMethod("setScannerSettings", new Class[]{Map.class});
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
        }
    }

    @Override
    public ScanResult read(int timeout) throws PaxScannerHwException {
        try {
            // timeout is passed to scanRead unchanged. A null response gives a ScanResult with
            // null format and content rather than an exception.
            Object response = scanReadMethod.invoke(manager, timeout);
            if (response != null) {
                final Class<?> responseClass = response.getClass();

                // Getters are resolved on the result's runtime class. Their values are cast to
                // String, so a value that is not a String throws ClassCastException, which has no
                // cause and is reported as DEVICES_ERR_UNEXPECTED.
                Method getFormatMethod = responseClass.getMethod("getFormat");
                Object format = getFormatMethod.invoke(response);
                Method getContentMethod = responseClass.getMethod("getContent");
                Object content = getContentMethod.invoke(response);
                return new ScanResult(format == null ? null : (String) format,
                        content == null ? null : (String) content);
            } else {
                return new ScanResult(null, null);
            }
        } catch (Exception e) {
            logException(e);
            // The SDK exception is the cause of the InvocationTargetException; a failure without a
            // cause is mapped as shown in toScannerError.
            throw new PaxScannerHwException(toScannerError(getExceptionCode(e.getCause())));
        }
    }

    @Override
    public void setSettings(Map<String, String> settings) throws PaxScannerHwException {
        try {
            setScannerSettingsMethod.invoke(manager, settings);
        } catch (Exception e) {
            logException(e);
            throw new PaxScannerHwException(toScannerError(getExceptionCode(e.getCause())));
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, String> getSettings() throws PaxScannerHwException {
        try {
            return (Map<String, String>) getScannerSettingsMethod.invoke(manager);
        } catch (Exception e) {
            logException(e);
            throw new PaxScannerHwException(toScannerError(getExceptionCode(e.getCause())));
        }
    }

    @Override
    public void open() throws PaxScannerHwException {
        try {
            scanOpenMethod.invoke(manager);
        } catch (Exception e) {
            logException(e);
            throw new PaxScannerHwException(toScannerError(getExceptionCode(e.getCause())));
        }
    }

    @Override
    public void stop() throws PaxScannerHwException {
        try {
            scanStopMethod.invoke(manager);
        } catch (Exception e) {
            logException(e);
            throw new PaxScannerHwException(toScannerError(getExceptionCode(e.getCause())));
        }
    }

    /**
     * Logging hook that every wrapper calls before rethrowing.
     */
    public static void logException(Exception e) {
        LogStaticWrapper.getLog().exceptionLog(e);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Integer> fetchBarcodeMap() throws PaxScannerHwException {
        try {
            // The raw Map is returned through an unchecked cast, so key and value types are not
            // verified here. An element of the wrong type only fails when the caller reads it.
            return (Map) getBarcodeMapMethod.invoke(manager);
        } catch (Exception e) {
            logException(e);
            throw new PaxScannerHwException(toScannerError(getExceptionCode(e.getCause())));
        }
    }

    @Override
    public void close() throws PaxScannerHwException {
        try {
            scanCloseMethod.invoke(manager);
        } catch (Exception e) {
            logException(e);
            throw new PaxScannerHwException(toScannerError(getExceptionCode(e.getCause())));
        }
    }

    @Override
    public void applyBarcodeMap(Map<String, Integer> barcodeMap) throws PaxScannerHwException {
        try {
            setBarcodeMapMethod.invoke(manager, barcodeMap);
        } catch (Exception e) {
            logException(e);
            throw new PaxScannerHwException(toScannerError(getExceptionCode(e.getCause())));
        }
    }

    // Reads the public exceptionCode field of the SDK exception, -1 when it is unavailable
    public static int getExceptionCode(Throwable e) {
        // A null Throwable makes getClass throw inside the try, so a failure without a cause also
        // yields -1.
        try {
            Class<? extends Throwable> aClass = e.getClass();
            Field exceptionCode = aClass.getField("exceptionCode");
            return exceptionCode.getInt(e);
        } catch (Exception ignored) {
        }

        return -1;

    }

    /**
     * Only -7 to -2, 1, 98 and 100 have specific values. Everything else, including the -1 given
     * when no code was found, maps to DEVICES_ERR_UNEXPECTED. Example: exceptionCode -4 becomes
     * SCANNER_HW_ERR_OUT_OF_TIME, while an invoke on a null Method gives -1 and so
     * DEVICES_ERR_UNEXPECTED.
     */
    public static EScannerHwException toScannerError(int exceptionCode) {
        switch (exceptionCode) {
            case -7:
                return EScannerHwException.SCANNER_HW_ERR_USER_STOP_OP;
            case -6:
                return EScannerHwException.SCANNER_HW_ERR_COMMUNICATION;
            case -5:
                return EScannerHwException.SCANNER_HW_ERR_SEND_SIGNAL;
            case -4:
                return EScannerHwException.SCANNER_HW_ERR_OUT_OF_TIME;
            case -3:
                return EScannerHwException.SCANNER_HW_ERR_EXECUTE;
            case -2:
                return EScannerHwException.SCANNER_HW_ERR_NO_MODULE;
            case 1:
                return EScannerHwException.SERVICE_NOT_AVAILABLE;
            case 98:
                return EScannerHwException.DEVICES_ERR_INVALID_ARGUMENT;
            case 100:
                return EScannerHwException.DEVICES_ERR_NO_SUPPORT;
            default:
                return EScannerHwException.DEVICES_ERR_UNEXPECTED;
        }
    }
}
