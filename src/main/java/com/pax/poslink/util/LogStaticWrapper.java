package com.pax.poslink.util;

import com.pax.log.LogUtils;
import com.pax.renvanix.log.FileLogger;

/**
 * The library's log. Every line goes to the static file logger, which writes only after
 * FileLogger.init has switched it on and named its folder.
 */
public final class LogStaticWrapper {

    public interface ILog {
        void v(String msg);

        void d(String msg);

        void e(String msg);

        void exceptionLog(Throwable t);
    }

    public static final String TAG = "RenvaNix";

    // FileLogger.log takes the caller two frames up: the code that called v/d/e/exceptionLog.
    private static final ILog LOG = new ILog() {
        @Override
        public void v(String msg) {
            FileLogger.log("V", TAG, msg);
        }

        @Override
        public void d(String msg) {
            FileLogger.log("D", TAG, msg);
        }

        @Override
        public void e(String msg) {
            FileLogger.log("E", TAG, msg);
        }

        @Override
        public void exceptionLog(Throwable t) {
            FileLogger.log("E", "Exception:", LogUtils.getStackTraceString(t));
        }
    };

    private LogStaticWrapper() {
    }

    public static ILog getLog() {
        return LOG;
    }
}
