package com.pax.renvanix;

/**
 * Where the library's daily log files go (JavaRealLogImpl without a SubLogSetting, LogUploader),
 * and the log levels a SubLogSetting can take.
 */
public final class LogSetting {

    public enum LOGLEVEL {
        ERROR,
        DEBUG
    }

    public static String outputPath = ".";
    public static String logFileName = "POSLog";
    public static String logDays = "30";

    private LogSetting() {
    }

    public static String getOutputPath() {
        return outputPath;
    }

    public static String getLogFileName() {
        return logFileName;
    }

    public static String getLogDays() {
        return logDays;
    }
}
