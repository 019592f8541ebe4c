package com.pax.poscomm.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Log of the comm and protocol layers, written to the Android log under one tag.
 */
public final class CommLog {
    private static final String TAG = "POSComm";
    private static volatile boolean initialized;
    /**
     * Verbose and debug lines are written only while this is set; a release build of the app
     * turns it off in oneTimeInitAndroid.
     */
    private static volatile boolean detailed = true;

    private CommLog() {
    }

    /**
     * Takes the log detail from the app's debuggable flag, once per process.
     */
    public static void oneTimeInitAndroid(Context context) {
        if (!initialized && context != null) {
            initialized = true;
            detailed = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
    }

    public static void print(String msg) {
        Log.i(TAG, msg);
    }

    public static void v(String msg) {
        if (detailed) {
            Log.v(TAG, msg);
        }
    }

    public static void d(String msg) {
        if (detailed) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void exceptionLog(Throwable t) {
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }

    /**
     * Shows data for the log, direction 0 for sent and 1 for received, with every control or
     * non-ASCII character written as its hex value in brackets, for example "[02]" for STX.
     */
    public static String convert2Hex(String data, int direction) {
        StringBuilder sb = new StringBuilder(direction == 0 ? "SEND: " : "RECV: ");
        if (data == null) {
            return sb.append("null").toString();
        }
        for (int i = 0; i < data.length(); i++) {
            char c = data.charAt(i);
            if (c < 0x20 || c > 0x7e) {
                sb.append(String.format("[%02X]", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
