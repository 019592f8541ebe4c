/*
 * Records log entries to files without blocking the caller. log captures the calling frame's file,
 * line and method, plus the thread id, on the calling thread. It then queues a LogWriteTask on a
 * single-thread executor, which does the formatting and file I/O in submission order. The task
 * reads this object's path, size, naming and formatter fields, so the non-thread-safe
 * SimpleDateFormat instances are used from that one worker. After each written entry it calls
 * deleteExpiredLogs, which removes .log files whose digit-derived date is at least retentionDays
 * old.
 */
package com.pax.log;

import androidx.annotation.RestrictTo;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class FileLogger {
    /**
     * Supplies the yyyyMMdd digits in daily file names, which deleteExpiredLogs later recovers by
     * stripping every non-digit character.
     */
    public final SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
    public final SimpleDateFormat entryTimeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** 日志写入路径 */
    public String logPath;

    /** 内容大小控制 */
    public int maxFileSize = 20 * 1024 * 1024; // 文件大小的上限约为20M

    /** 文件自动清理 */
    public int retentionDays = 30;

    public String fileNamePrefix = ""; // 文件名前缀
    public boolean singleFile = false; // 单文件

    // extra stack frames to skip when locating the caller
    public int callerDepth;

    public LogConfig config;

    public void exception(Throwable t) {
        log("E", "Exception:", LogUtils.getStackTraceString(t));
    }
    public void v(String tag, String msg) {
        log("V", tag, msg);
    }
    public void d(String tag, String msg) {
        log("D", tag, msg);
    }
    public void i(String tag, String msg) {
        log("I", tag, msg);
    }
    public void w(String tag, String msg) {
        log("W", tag, msg);
    }
    public void e(String tag, String msg) {
        log("E", tag, msg);
    }

    public final void log(String level, String tag, String msg) {
        // Frame 0 of this fresh trace is log itself and frame 1 is the v/d/i/w/e or exception
        // wrapper, so frame 2 is their caller; callerDepth adds one per extra wrapper layer, and a
        // depth past the end of the trace throws ArrayIndexOutOfBoundsException.
        StackTraceElement[] traces = new Throwable().getStackTrace();

        // traces[2] : caller of i/d/w/e
        int depth = 2 + callerDepth;

        StackTraceElement caller;
        if(config == null || config.entries.isEmpty()) {
            caller = traces[depth];
        } else {
            caller = LogUtils.getCaller(config, traces, depth);
        }
        final String fileName = caller.getFileName();
        final int lineNumber = caller.getLineNumber();
        final String methodName = caller.getMethodName();
        // The thread id is taken here because the write runs on the executor's worker, where
        // currentThread would be that worker instead of the caller.
        final long threadId = Thread.currentThread().getId();

        Runnable task = new LogWriteTask(
                this, level, tag, msg, fileName, lineNumber, methodName, threadId);

        executor.submit(task);
    }

    /**
     * 清理
     */
    public final void deleteExpiredLogs(String logPath) {
        File file = new File(logPath);
        if (!file.isDirectory()) {
            return;
        }

        Date currentDate = new Date();
        DateFormat df = new SimpleDateFormat("yyyyMMdd");
        // Zero retention turns cleanup off entirely.
        if (retentionDays == 0) {
            return;
        }

        File[] subFiles = file.listFiles();
        Pattern pattern = Pattern.compile("[^0-9]");
        if (subFiles != null) {
            for (int i = 0; i < subFiles.length; i++) {
                if (!subFiles[i].isDirectory() && subFiles[i].getName().endsWith(".log")) {
                    String fileName = subFiles[i].getName();
                    //过滤，假设文件命名利用日期yyyyMMdd，因此只保留数字
                    Matcher matcher = pattern.matcher(fileName);
                    // For a prefix without digits followed by yyyyMMdd this leaves the eight date
                    // digits; a single-file name such as prefix.log leaves an empty string, fails
                    // to parse and is skipped, so it is not removed here.
                    String fileDate = matcher.replaceAll("").trim();
                    Date date = null;
                    try {
                        date = df.parse(fileDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (date == null) {
                        continue;
                    }
                    // Both calendars are cut to midnight so the difference counts whole calendar
                    // days: a file dated two days back gives 2 * 86,400,000 ms / 86,400,000 = 2,
                    // and with retentionDays 30 a file is deleted from its 30th day on.
                    Calendar fileDay = Calendar.getInstance();
                    fileDay.setTime(date);
                    fileDay.set(Calendar.HOUR_OF_DAY, 0);
                    fileDay.set(Calendar.MINUTE, 0);
                    fileDay.set(Calendar.SECOND, 0);
                    fileDay.set(Calendar.MILLISECOND, 0);

                    Calendar currentDateCalendar = Calendar.getInstance();
                    currentDateCalendar.setTime(currentDate);
                    currentDateCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    currentDateCalendar.set(Calendar.MINUTE, 0);
                    currentDateCalendar.set(Calendar.SECOND, 0);
                    currentDateCalendar.set(Calendar.MILLISECOND, 0);

                    int ageDays = (int)((currentDateCalendar.getTime().getTime() - fileDay.getTime().getTime()) / (1000 * 60 * 60 * 24));
                    if (ageDays >= retentionDays) {
                        subFiles[i].delete();
                    }
                }
            }
        }
    }
}
