package com.pax.log;

import com.pax.log.java.JavaLogger;

/**
 * Logs exceptions to the console and, with ttf, also to the file logger (which writes once its
 * logPath is set).
 */
public final class PaxLog {
    public static final String TAG = "PaxLog";

    public static final BaseLogger console = new JavaLogger(TAG);
    public static final FileLogger file = new FileLogger();

    static {
        // entries are written with the frame of PaxLog's caller
        file.config = new LogConfig();
        file.config.entries.add(PaxLog.class.getName());
    }

    private PaxLog() {
    }

    public static void t(Throwable t) {
        console.e(TAG, String.valueOf(t), t);
    }

    public static void ttf(Throwable t) {
        t(t);
        file.exception(t);
    }
}
