package app.io;

import android.util.Log;

/**
 * Debug messages of the library's internals, written to the Android log.
 */
public final class DebugLog {
    private static final String TAG = "DebugLog";

    private DebugLog() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logDetail(String message, String detail) {
        Log.d(TAG, message + detail);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
