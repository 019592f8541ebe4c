package com.pax.log;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class LogUtils {

    private LogUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String getStackTraceString(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * The first frame from depth on whose class is not one of config.entries (the logging
     * wrappers), or the frame at depth when every later frame belongs to a wrapper.
     */
    public static StackTraceElement getCaller(LogConfig config, StackTraceElement[] traces, int depth) {
        for (int i = depth; i < traces.length; i++) {
            if (!config.entries.contains(traces[i].getClassName())) {
                return traces[i];
            }
        }
        return traces[Math.min(depth, traces.length - 1)];
    }
}
