/*
 * Drives a dial-up modem through PAX API classes that are reached only by reflection, from a dex
 * loaded at runtime. A single shared instance keeps the modem manager and a connected flag.
 * connect flushes the keyboard, fills a COMM_PARA object with codes built from ModemParameters,
 * dials and checks the line status; only on success does it store the manager in modem and set
 * connected. send, recvNonBlocking, recvBlocking, reset and isConnected then work on that stored
 * manager, and disconnect hangs up and clears both. PAX failures arrive wrapped in reflection
 * exceptions, so the code reads an exceptionCode field from the cause to choose a message, a retry
 * or whether to keep polling.
 */
package com.pax.renvanix.peripheries;

import android.content.Context;
import android.os.SystemClock;

import com.pax.poscomm.posapi.peripheries.NeptuneBase;
import com.pax.poslink.peripheries.OptionMap;
import com.pax.poslink.peripheries.ParamMap;
import com.pax.poslink.util.ArrayUtil;
import com.pax.poslink.util.LogStaticWrapper;

import app.check.ZipUtils;
import app.io.DebugLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class RenvaNixModem {
    /**
     * Created lazily by getInstance, which is synchronized so that concurrent first calls build
     * only one object.
     */
    public static RenvaNixModem instance;

    /**
     * Volatile so that a write made by connect or disconnect is seen by reads on other threads; it
     * records what connect saw, not the live line state.
     */
    public volatile boolean connected;
    /**
     * The PAX ModemManager object, set only by a successful connect and nulled by disconnect;
     * send, both receive methods and reset do nothing useful while it is null.
     */
    public Object modem;
    /**
     * Set by connect to true unless the parameter's async mode is 1, which is the opposite of the
     * value getBaudRateCode tests.
     */
    public boolean asyncMode = true;

    public static void logException(Throwable t) {
        t.printStackTrace();
        LogStaticWrapper.getLog().exceptionLog(t);
    }

    public static synchronized RenvaNixModem getInstance() {
        if (instance == null) {
            instance = new RenvaNixModem();
        }

        return instance;
    }

    /**
     * Only the three status bytes 0, 8 and 9 count as connected; connect and isConnected both use
     * this rule.
     */
    public static boolean isConnectStatus(byte status) {
        LogStaticWrapper.getLog().v("isConnect Check:" + status);
        return status == 0 || status == 8 || status == 9;
    }

    /**
     * Only these five data-bits, parity and stop-bit strings have codes, and the string must match
     * one of them exactly.
     */
    public static byte getSerialParamCode(ModemParameters param) {
        HashMap<String, Integer> map = new OptionMap();
        map.put("8,n,1", 0);
        map.put("8,e,1", 1);
        map.put("8,o,1", 2);
        map.put("7,e,1", 4);
        map.put("7,o,1", 5);

        return map.get(param.getSerialParam()).byteValue();
    }


    /**
     * With async mode 1 the mask 0x7F clears the top bit, so 9600 becomes 0x7F & 0xD2 = 0x52;
     * otherwise 0xFF keeps 0xD2 unchanged. A baud rate that is not in the table gets 0x82.
     */
    public static byte getBaudRateCode(ModemParameters param) {
        int baudRate = param.getBaudRate();
        int mask;
        if (param.getAsyncMode()==1){
            mask = 0x7F;//127
        } else {
            mask = 0xFF;//255
        }

        HashMap<Integer, Integer> configMap = new ParamMap();
        configMap.put(1200, mask & 0x82);
        configMap.put(2400, mask & 0xA2);
        configMap.put(9600, mask & 0xD2);
        configMap.put(14400, mask & 0xE2);

        Integer val = configMap.get(baudRate);
        if (val == null) {
            val = 0x82;
        }

        return val.byteValue();
    }

    /**
     * Returns null, not a ConnectResult, when the telephone number is empty, and returns OK
     * without dialing when already connected.
     */
    public ConnectResult connect(Context context, ModemParameters param, int timeout) {
        if (connected) {
            return new ConnectResult(ConnectResult.RESULT_CONNECT_OK);
        }

        if (ZipUtils.isEmpty(param.getTelephoneNumber())) {
            DebugLog.error("Telephone number cannot be empty");
            return null;
        }
        try {
            // Raising the floor to 1000 ms means the dial timeout below is at least 10 units.
            if (timeout < 1000) timeout = 1000;
            // PAX API classes are only reachable through the dex loaded at runtime
            ClassLoader paxLib = NeptuneBase.loadDex(context);
            // A failed keyboard flush is only printed, so dialing still goes ahead.
            try {
                Class<?> keyboardManagerCls = paxLib.loadClass("com.pax.api.KeyboardManager");
                Method getInstanceMtd = keyboardManagerCls.getMethod("getInstance");
                Object keyboardManager = getInstanceMtd.invoke(null);
                Method kbflushMtd = keyboardManager.getClass().getMethod("kbflush");
                kbflushMtd.invoke(keyboardManager);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Class<?> commPara = paxLib.loadClass("com.pax.api.model.COMM_PARA");
            Constructor<?> constructor = commPara.getConstructor();
            Object modemConfig = constructor.newInstance();

            // The dial timeout in 100 ms units, at most what the byte field holds.
            byte dialTimeout = (byte) Math.min(timeout / 100, Byte.MAX_VALUE);
            String number = param.getTelephoneNumber();
            byte baudRate = getBaudRateCode(param);
            byte serialParam = getSerialParamCode(param);
            // This runs after getBaudRateCode has already read the async mode, so the field does
            // not affect the codes built here.
            this.asyncMode = param.getAsyncMode() != 1;
            LogStaticWrapper.getLog().v("connect param:" + param.toString() + ", isAsyncMode:" + asyncMode);
            Class<?> modemManagerCls = paxLib.loadClass("com.pax.api.ModemManager");
            Method getInstanceMtd = modemManagerCls.getMethod("getInstance");
            Object modemManager = getInstanceMtd.invoke(null);

            // The COMM_PARA fields are public and are set one by one through reflection; DTIMES is
            // fixed at 1 and DP at 0.
            Field ssetup = modemConfig.getClass().getField("SSETUP");
            ssetup.setByte(modemConfig, baudRate);
            Field asMode = modemConfig.getClass().getField("AsMode");
            asMode.setByte(modemConfig, serialParam);
            Field timesTry = modemConfig.getClass().getField("DTIMES");
            timesTry.setByte(modemConfig, (byte) 1);
            Field timeOut = modemConfig.getClass().getField("TimeOut");
            timeOut.setByte(modemConfig, dialTimeout);
            Field dp = modemConfig.getClass().getField("DP");
            dp.setByte(modemConfig, (byte) 0);
            Method modemDial = modemManager.getClass().getMethod("modemDial", modemConfig.getClass(), String.class, byte.class);
            modemDial.invoke(modemManager, modemConfig, number, (byte) 1);
            Method modemCheck = modemManager.getClass().getMethod("modemCheck");
            // The status is checked once, right after modemDial returns, with no waiting or retry.
            byte modemStatus = (Byte) modemCheck.invoke(modemManager);
            if (isConnectStatus(modemStatus)) {
                // The manager is stored only here, so a failed dial leaves modem as it was.
                modem = modemManager;
                connected = true;
                LogStaticWrapper.getLog().v("Connected:" + connected);
                SystemClock.sleep(100);
                return new ConnectResult(ConnectResult.RESULT_CONNECT_OK);
            } else {
                LogStaticWrapper.getLog().v("Connected:" + connected + " ModemCheckResult:" + modemStatus);
                connected = false;
                return new ConnectResult(ConnectResult.RESULT_NOT_IN_CONNECT_STATUS);
            }
        } catch (Exception e) {
            logException(e);
            try {
                Throwable cause = e.getCause();
                Field exceptionCode = cause.getClass().getField("exceptionCode");
                byte exCode = exceptionCode.getByte(cause);
                String resultString = ConnectResult.errorMessages.get((int) exCode);
                if (!ZipUtils.isEmpty(resultString)) {
                    return new ConnectResult(resultString);
                } else {
                    return new ConnectResult(ConnectResult.RESULT_CONNECT_ERROR);
                }
            } catch (Exception e1) {
                return new ConnectResult(ConnectResult.RESULT_CONNECT_ERROR);
            }
        }
    }

    public void disconnect() {
        // The flag is cleared before hanging up, so isConnected reports false even if hangOff or
        // finalize throws.
        connected = false;
        if (modem != null) {
            try {
                Method hangOff = modem.getClass().getMethod("hangOff");
                hangOff.invoke(modem);
                Method finalize = modem.getClass().getMethod("finalize");
                finalize.invoke(modem);
            } catch (Exception e) {
                logException(e);
            }
        }
        // The reference is dropped whether or not the hang-up calls succeeded.
        modem = null;
    }

    /**
     * Asks the modem for its live status only when the flag is set; any reflection failure,
     * including a null modem, gives false.
     */
    public boolean isConnected() {
        try {
            if (connected) {
                Method modemCheck = modem.getClass().getMethod("modemCheck");
                byte modemStatus = (Byte) modemCheck.invoke(modem);
                return isConnectStatus(modemStatus);
            }
        } catch (Exception e) {
            logException(e);
        }
        return false;
    }

    /**
     * Polls modemRxd for about 10 ms and joins every chunk received in that time into one array.
     */
    public byte[] recvNonBlocking() {
        if (modem == null) {
            DebugLog.warn("Modem not connected!");
            return null;
        }

        try {
            long now = System.currentTimeMillis();
            ArrayList<Byte> res = new ArrayList<>(32);
            while (true) {
                if (System.currentTimeMillis() - now > 10) break;
                try {
                    Method modemRxd = modem.getClass().getMethod("modemRxd");
                    byte[] data = (byte[]) modemRxd.invoke(modem);

                    if (data.length > 0){
                        ArrayUtil.addByteArray(res, data);
                    }

                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    Field exceptionCode = cause.getClass().getField("exceptionCode");
                    byte exCode = exceptionCode.getByte(cause);
                    // Exception code 12 is skipped and polling goes on; any other code is rethrown
                    // to the outer catch.
                    if (exCode != 12) throw e.getCause();
                }
            }
            return ArrayUtil.byteListToArray(res);
        } catch (Throwable t) {
            logException(t);
            // On failure the bytes already gathered are dropped and an empty array is returned,
            // unlike recvBlocking, which keeps them.
            return new byte[0];
        }
    }

    /**
     * Whole chunks are appended, so the result can be longer than size: asking for 4 bytes and
     * receiving chunks of 3 and 3 returns 6. A negative size makes the ArrayList constructor throw
     * before the null check.
     */
    public byte[] recvBlocking(int size, int timeout) {
        ArrayList<Byte> buf = new ArrayList<>(size);
        if (modem == null) {
            DebugLog.warn("Modem not connected!");
            return null;
        }

        try {
            long now = System.currentTimeMillis();
            // The loop ends when enough bytes arrive or when more than timeout ms have passed
            // since the start, whichever comes first.
            while (buf.size() < size && System.currentTimeMillis() - now <= timeout) {
                try {
                    Method modemRxd = modem.getClass().getMethod("modemRxd");
                    byte[] res = (byte[]) modemRxd.invoke(modem);
                    if (res.length > 0) ArrayUtil.addByteArray(buf, res);

                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    Field exceptionCode = cause.getClass().getField("exceptionCode");
                    byte exCode = exceptionCode.getByte(cause);
                    if (exCode != 12) throw e.getCause();
                }
            }
        } catch (Throwable t) {
            // After an error the bytes gathered so far are still returned, so a short array can
            // mean either a timeout or a failure.
            logException(t);
        }

        return ArrayUtil.byteListToArray(buf);
    }

    /**
     * Without a modem this only logs a warning; reset failures are logged and swallowed.
     */
    public void reset() {
        if (modem != null) {
            try {
                Method modemReset = modem.getClass().getMethod("modemReset");
                modemReset.invoke(modem);
            } catch (Exception e) {
                logException(e);
            }
        } else {
            DebugLog.warn("Modem not connected!");
        }
    }

    public boolean send(byte[] data) {
        if (modem != null) {
            try {
                LogStaticWrapper.getLog().v("Send len:" + data.length);
                Method modemTxd = modem.getClass().getMethod("modemTxd", byte[].class);
                modemTxd.invoke(modem, (Object) data);
                return true;
            } catch (Exception e) {
                // The PAX error code is read from the cause of the reflection wrapper; any code
                // other than 11 returns false without being logged.
                try {
                    Throwable cause = e.getCause();
                    Field exceptionCode = cause.getClass().getField("exceptionCode");
                    byte exCode = exceptionCode.getByte(cause);
                    // exception code 11: the data is sent once more
                    if (exCode == 11) {
                        Method modemTxd = modem.getClass().getMethod("modemTxd", byte[].class);
                        modemTxd.invoke(modem, (Object) data);
                        return true;
                    }
                } catch (Exception e1) {
                    // Reached when the code cannot be read or the second send fails; it logs the
                    // first failure's cause, not the retry's.
                    logException(e.getCause());
                }
            }
        } else {
            DebugLog.warn("Modem not connected!");
        }
        return false;
    }

    /**
     * Carries one message string; connect returns either one of the constants below or a message
     * looked up from a PAX exception code.
     */
    public static class ConnectResult {
        public static final String RESULT_CONNECT_OK = "OK";
        public static final String RESULT_NOT_IN_CONNECT_STATUS = "NOT IN CONNECT STATUS";
        public static final String RESULT_CONNECT_ERROR = "CONNECT ERROR";
        public static final String MODEM_LINE_BUSY = "MODEM LINE BUSY";
        public static final String MODEM_NO_RESPONSE = "MODEM NO RESPONSE";
        public static final String MODEM_CANCEL_KEY_PRESSED = "MODEM CANCEL KEY PRESSED";
        public static final String MODEM_LINE_UNCONNECTED = "MODEM LINE UNCONNECTED";
        public static final String MODEM_TELEPHONE_OCCUPIED = "MODEM TELEPHONE OCCUPIED";
        public static final String MODEM_NOT_PROPERLY_CONNECTED = "MODEM NOT PROPERLY CONNECTED";
        /**
         * Maps PAX exception codes to messages; codes not listed here make connect fall back to
         * CONNECT ERROR.
         */
        public static final ErrorCodeMap errorMessages;

        static {
            ErrorCodeMap messages = new ErrorCodeMap();
            messages.put(99, RESULT_CONNECT_ERROR);
            messages.put(51, MODEM_LINE_UNCONNECTED);
            messages.put(3, MODEM_NOT_PROPERLY_CONNECTED);
            messages.put(-3, MODEM_CANCEL_KEY_PRESSED);
            messages.put(13, MODEM_LINE_BUSY);
            messages.put(5, MODEM_NO_RESPONSE);
            messages.put(2, MODEM_TELEPHONE_OCCUPIED);
            errorMessages = messages;
        }

        public final String result;

        public ConnectResult(String result) {
            this.result = result;
        }

        public String getResult() {
            return result;
        }

        @Override
        public String toString() {
            return result;
        }
    }
}
