/*
 * Hands log records to one background thread instead of writing them on the calling thread. Each
 * call records the caller's file, line and method plus the thread id, wraps them in a FileLogTask
 * and submits it to a single-thread executor, so the tasks run one at a time in submission order.
 * init only stores the shared static settings, and log itself does not read them.
 */
package com.pax.renvanix.log;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pos.logging.FileLogTask;

public class FileLogger {
    public static final int MAX_SIZE = 20 * 1024 * 1024; // 20 MB

    public static final String FILE_NAME_SUFFIX = ".log";
    public static boolean enabled;
    public static String logPath;
    public static String logPrefix = "";
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void log(String level, String tag, String msg) {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        // Frame 0 is log, frame 1 is the d/e/i/v/w/exception wrapper and frame 2 is that wrapper's
        // caller; calling log directly reports the caller's caller instead.
        String callerName = trace[2].getFileName();
        int lineNum = trace[2].getLineNumber();
        String method = trace[2].getMethodName();
        long tid = Thread.currentThread().getId();
        FileLogTask task = new FileLogTask(level, tag, msg, callerName, lineNum, method, tid);
        executor.submit(task);
    }

    public static void d(String tag, String msg) {
        log("D", tag, msg);
    }

    public static void e(String tag, String msg) {
        log("E", tag, msg);
    }

    public static void exception(Throwable ex) {
        String value = Log.getStackTraceString(ex);
        log("E", "Exception:", value);
    }

    public static void i(String tag, String msg) {
        log("I", tag, msg);
    }

    public static void init(boolean onFlag, String logFolder, String prefix) {
        enabled = onFlag;
        logPath = logFolder;
        logPrefix = prefix;
    }

    public static void v(String tag, String msg) {
        log("V", tag, msg);
    }

    public static void w(String tag, String msg) {
        log("W", tag, msg);
    }
}
