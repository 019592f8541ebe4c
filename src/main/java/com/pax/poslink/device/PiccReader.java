/*
 * Binds to a PICC card SDK loaded at runtime from a separate dex. The constructor resolves the
 * SDK's singleton manager and each SDK method once, and the wrappers then call those methods on it
 * through reflection. Callers share one reader through getInstance. Every device method passes
 * failures through getExceptionCode and toPiccError, so an SDK error surfaces as a PiccException
 * carrying an EPiccException value.
 */
package com.pax.poslink.device;

import android.content.Context;

import com.pax.poscomm.posapi.peripheries.NeptuneBase;
import com.pax.poslink.device.model.CardResponse;
import com.pax.poslink.exceptions.EPiccException;
import com.pax.poslink.exceptions.PiccException;
import com.pax.poslink.util.LogStaticWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PiccReader implements PiccDevice {
    /**
     * SDK manager object returned by the dex class's static getInstance; it is the receiver of
     * every reflective call below and stays null if binding failed.
     */
    public Object manager;
    /**
     * PICC_PARA class from the same dex; setupMethod's signature needs it, and configure builds an
     * instance of it on each call.
     */
    public Class paraClass;
    public Method readBlockMethod;
    public Method authenticateMethod;
    public Method operateMethod;
    public Method writeBlockMethod;
    public Method closeMethod;
    public Method openMethod;
    public Method detectMethod;
    public Method cmdExchangeMethod;
    public Method setupMethod;
    /**
     * Shared reader created lazily by getInstance and never replaced, so a reader whose SDK
     * binding failed is kept for the process lifetime.
     */
    public static PiccReader instance;

    /**
     * Resolves every SDK method by exact name and parameter types. Any failure (missing dex, class
     * or method) is only logged, leaving the remaining Method fields null, and later calls then
     * end as code -1 (see getExceptionCode).
     */
    public PiccReader(Context context) {
        Class<?> clazz;
        try {
            // The PICC SDK is loaded from a separate dex and bound through reflection
            final ClassLoader dexClassLoader = NeptuneBase.loadDex(context);
            clazz = dexClassLoader.loadClass("com.pax.api.PiccManager");
            Method getInstanceMethod = clazz.getMethod("getInstance");
            manager = getInstanceMethod.invoke(null);
            paraClass = dexClassLoader.loadClass("com.pax.api.model.PICC_PARA");
            readBlockMethod = clazz.getMethod("m1ReadBlock", new Class[]{byte.class});
            authenticateMethod = clazz.getMethod("m1Authority", new Class[]{byte.class, byte.class, byte[].class, byte[].class});
            operateMethod = clazz.getMethod("m1Operate", new Class[]{byte.class, byte.class, byte[].class, byte.class});
            writeBlockMethod = clazz.getMethod("m1WriteBlock", new Class[]{byte.class, byte[].class});
            closeMethod = clazz.getMethod("piccClose");
            openMethod = clazz.getMethod("piccOpen");
            detectMethod = clazz.getMethod("piccDetect", byte.class);
            cmdExchangeMethod = clazz.getMethod("piccCmdExchange", new Class[]{byte[].class, int.class});
            setupMethod = clazz.getMethod("piccSetup", new Class[]{byte.class, paraClass});
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
        }

    }

    /**
     * Synchronized so that concurrent first calls create only one reader. A null context returns
     * null without caching anything, so a later call with a context can still create the reader.
     * The application context is passed so the reader does not hold on to the caller's context.
     */
    public static synchronized PiccReader getInstance(Context context) {
        if (instance == null) {
            if (context == null) {
                return null;
            }
            instance = new PiccReader(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void powerOff() throws PiccException {
        try {
            closeMethod.invoke(manager);
        } catch (Exception e) {
            // Reflection wraps an SDK exception in InvocationTargetException, so its cause carries
            // the SDK's exceptionCode; a failure with no cause maps to code -1.
            throw new PiccException(toPiccError(getExceptionCode(e.getCause())));
        }
    }

    @Override
    public byte[] readBlock(byte blockIndex) throws PiccException {
        try {
            // blockIndex is boxed to Byte to match m1ReadBlock(byte), and the SDK's returned array
            // is handed back as is.
            return (byte[]) readBlockMethod.invoke(manager, blockIndex);
        } catch (Exception e) {
            e.printStackTrace();
            throw new PiccException(toPiccError(getExceptionCode(e.getCause())));
        }
    }

    @Override
    public void writeBlock(byte blockIndex, byte[] value) throws PiccException {
        try {
            writeBlockMethod.invoke(manager, blockIndex, value);
        } catch (Exception e) {
            throw new PiccException(toPiccError(getExceptionCode(e.getCause())));
        }
    }

    @Override
    public void open() throws PiccException {
        try {
            openMethod.invoke(manager);
        } catch (Exception e) {
            throw new PiccException(toPiccError(getExceptionCode(e.getCause())));
        }
    }

    @Override
    public void authenticate(byte keyType, byte blockIndex, byte[] key, byte[] uid) throws PiccException {
        try {
            authenticateMethod.invoke(manager, keyType, blockIndex, key, uid);
        } catch (Exception e) {
            throw new PiccException(toPiccError(getExceptionCode(e.getCause())));
        }
    }

    @Override
    public void operate(byte operation, byte blockIndex, byte[] value, byte updateBlockIndex) throws PiccException {

        try {
            operateMethod.invoke(manager, operation, blockIndex, value, updateBlockIndex);
        } catch (Exception e) {
            throw new PiccException(toPiccError(getExceptionCode(e.getCause())));
        }
    }

    @Override
    public byte[] cmdExchange(byte[] command, final int size) throws PiccException {
        try {
            return (byte[]) cmdExchangeMethod.invoke(manager, command, size);
        } catch (Exception e) {
            throw new PiccException(toPiccError(getExceptionCode(e.getCause())));
        }
    }

    @Override
    public void configure(byte needReset, CmdExchangeParams params) throws PiccException {
        try {
            // A fresh PICC_PARA is built on every call, and only its two cmd-exchange fields are
            // set from params. A null params throws NullPointerException, which has no cause and
            // so becomes code -1.
            Object para = paraClass.getConstructor().newInstance();
            paraClass.getField("picc_cmd_exchange_set_w").set(para, params.getW());
            paraClass.getField("picc_cmd_exchange_set_val").set(para, params.getVal());
            setupMethod.invoke(manager, needReset, para);
        } catch (Exception e) {
            throw new PiccException(toPiccError(getExceptionCode(e.getCause())));
        }

    }

    @Override
    public CardResponse getCardInfo(byte type) throws PiccException {
        try {
            // Only detection mode 77 is handled; any other mode yields null
            if (type == 77) {
                // piccDetect may return null. Each null check below returns null rather than
                // throwing, so callers must treat null as no card info.
                Object response = detectMethod.invoke(manager, type);
                if (response != null) {
                    Class<?> responseClass = response.getClass();
                    // Fields are looked up on the response's runtime class; a missing field throws
                    // NoSuchFieldException, which has no cause and is reported as code -1.
                    Field serialInfoField = responseClass.getField("SerialInfo");
                    Field otherField = responseClass.getField("Other");
                    Field cardTypeField = responseClass.getField("CardType");
                    Field cidField = responseClass.getField("CID");
                    byte[] serialInfo = (byte[]) serialInfoField.get(response);
                    if (serialInfo != null) {
                        byte[] other = (byte[]) otherField.get(response);
                        // The boxed field value is unboxed through the cast; a value that is not a
                        // Byte throws ClassCastException, which also ends as code -1.
                        byte cardType = (byte) cardTypeField.get(response);
                        byte cid = (byte) cidField.get(response);
                        return new CardResponse(serialInfo, cardType, cid, other);
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            throw new PiccException(toPiccError(getExceptionCode(e.getCause())));
        }
    }

    /**
     * Holds the two values configure copies into PICC_PARA's picc_cmd_exchange_set_w and
     * picc_cmd_exchange_set_val fields; both default to 0.
     */
    public static class CmdExchangeParams {
        public byte w;
        public byte val;

        public byte getW() {
            return w;
        }

        public void setW(byte w) {
            this.w = w;
        }

        public byte getVal() {
            return val;
        }

        public void setVal(byte val) {
            this.val = val;
        }
    }

    // Reads the public exceptionCode field of the SDK exception, -1 when it is unavailable
    public static int getExceptionCode(Throwable e) {
        // With a null Throwable, e.getClass() throws NullPointerException inside this try, so a
        // missing cause also yields -1. Example: a Method field left null by the constructor makes
        // invoke throw NullPointerException, whose cause is null, so the caller gets code -1.
        try {
            Class<? extends Throwable> aClass = e.getClass();
            Field exceptionCode = aClass.getField("exceptionCode");
            return exceptionCode.getInt(e);
        } catch (Exception ignored) {
        }
        return -1;

    }

    /**
     * Code -1 (no code available) maps to INTERFACE_CHIP_DOES_NOT_EXIST_OR_ABNORMAL. Codes not
     * listed, such as 6, fall to DEVICES_ERR_UNEXPECTED, the same value as 97. Example: an SDK
     * exception with exceptionCode 24 becomes M1_CARD_AUTHENTICATION_FAILURE.
     */
    public static EPiccException toPiccError(int exceptionCode) {
        switch (exceptionCode) {
            case -1:
                return EPiccException.INTERFACE_CHIP_DOES_NOT_EXIST_OR_ABNORMAL;
            case 1:
                return EPiccException.PARAMETER_ERROR;
            case 2:
                return EPiccException.RF_MODULE_CLOSE;
            case 3:
                return EPiccException.NOT_DETECT_CARD;
            case 4:
                return EPiccException.COMMUNICATION_CONFLICT;
            case 5:
                return EPiccException.PROTOCOL_ERROR_DATA;
            case 19:
                return EPiccException.CARD_NO_ACTIVATION;
            case 20:
                return EPiccException.MULTI_CARD_CONFLICT;
            case 21:
                return EPiccException.NO_RESPONSE_TIMEOUT;
            case 22:
                return EPiccException.PROTOCOL_ERROR;
            case 23:
                return EPiccException.COMMUNICATION_TRANSMISSION_ERROR;
            case 24:
                return EPiccException.M1_CARD_AUTHENTICATION_FAILURE;
            case 25:
                return EPiccException.SECTOR_IS_NOT_CERTIFIED;
            case 26:
                return EPiccException.VALUE_BLOCK_FORMAT_ERROR;
            case 27:
                return EPiccException.CARD_IS_STILL_IN_SENSING_AREA;
            case 28:
                return EPiccException.CARD_STATUS_ERROR;
            case 34:
                return EPiccException.UNKNOWN_ERROR;
            case 97:
                return EPiccException.DEVICES_ERR_UNEXPECTED;
            case 98:
                return EPiccException.DEVICES_ERR_INVALID_ARGUMENT;
            case 99:
                return EPiccException.DEVICES_ERR_CONNECT;
            case 100:
                return EPiccException.DEVICES_ERR_NO_SUPPORT;
            case 101:
                return EPiccException.DEVICES_ERR_NO_PERMISSION;
            case 102:
                return EPiccException.RPC_BUSY;
            default:
                return EPiccException.DEVICES_ERR_UNEXPECTED;
        }
    }
}
