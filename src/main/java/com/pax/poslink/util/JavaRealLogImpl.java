/*
 * Writes log records through java.util.logging into one file per day, and deletes day files older
 * than a configured count. Paths, the name prefix and the day count come from the SubLogSetting if
 * one was given, and otherwise from the static LogSetting. Each logging method first calls
 * refreshIfNewDay. That call runs configure whenever the stored date differs from today, so the
 * first record always triggers configure, because currentDate starts empty.
 */
package com.pax.poslink.util;

import com.pax.renvanix.LogSetting;
import com.pax.renvanix.log.SubLogSetting;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JavaRealLogImpl implements RealLog {
    public volatile Logger logger = Logger.getLogger("RenvaNix");
    public volatile FileHandler           fileHandler = null;
    public               String            currentDate = "";
    public SubLogSetting logSetting;

    public JavaRealLogImpl(){
        logger.setUseParentHandlers(true);
    }

    public JavaRealLogImpl(SubLogSetting setting){
        logger.setUseParentHandlers(true);
        logSetting = setting;

        // Logger.getLogger returns one shared instance per name, so two settings with the same
        // path and file name share handlers.
        logger = Logger.getLogger(setting.getLogFilePath() + setting.getLogFileName());
    }

    /**
     * This check is not synchronized, so callers racing at midnight may each call configure;
     * configure itself runs one at a time.
     */
    public final void refreshIfNewDay() {
        Date nowTime = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        String nowDate = df.format(nowTime);
        if (!currentDate.equals(nowDate)) {
            configure();
        }
    }

    @Override
    public synchronized void configure() {
        Date nowTime = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        currentDate = df.format(nowTime);
        // With path "/logs" and name "app", this builds "/logs/app" followed by the yyyyMMdd date
        // and ".log".
        String logPath = (logSetting != null ? logSetting.getLogFilePath() : LogSetting.getOutputPath())
                + "/"
                + (logSetting != null ? logSetting.getLogFileName() : LogSetting.getLogFileName())
                + currentDate + ".log";

        File logFile = new File(logPath);

        if (!logFile.exists()) {
            File pathFile = new File(logSetting != null ? logSetting.getLogFilePath() : LogSetting.getOutputPath());
            if (!pathFile.exists()) {
                pathFile.mkdirs();
            }
            try {
                // A failure here is only printed; FileHandler below may still create the file or
                // fail on its own.
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The previous day's handler is detached and closed before the new one is added, so
        // records go to only one file.
        if(fileHandler != null){
            logger.removeHandler(fileHandler);
            fileHandler.close();
        }
        try {
            // Limit 0 means no size cap and count 1 means a single file, while append true keeps
            // earlier lines when configure runs again on the same day. logPath is treated as a
            // FileHandler pattern, so any % sequence in it is expanded.
            fileHandler = new FileHandler(logPath, 0, 1, true);
        } catch (Throwable e) {
            // No file handler is attached after this, and currentDate already holds today, so
            // configure is not retried until the date changes.
            System.err.println("RenvaNix: the storage is not available");
            e.printStackTrace();
            return;
        }
        fileHandler.setLevel(Level.ALL);
        fileHandler.setFormatter(new logformat.LogFormatter(0));
        logger.addHandler(fileHandler);
    }

    @Override
    public void deleteExpiredLog() {
        File pathFile = new File(logSetting != null ? logSetting.getLogFilePath() : LogSetting.getOutputPath());
        if (pathFile.isDirectory()) {
            Date now = new Date();
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
            String prefixName = (logSetting != null ? logSetting.getLogFileName() : LogSetting.getLogFileName());
            String logsDaysStr = (logSetting != null ? logSetting.getLogDays() : LogSetting.getLogDays());
            // A non-numeric day count throws NumberFormatException out of this method.
            int logDays = Integer.parseInt(logsDaysStr);

            // A day count of 0 keeps every file.
            if (logDays != 0) {
                File[] files = pathFile.listFiles();
                for (int i = 0; files != null && i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        continue;
                    }
                    if (!files[i].getName().startsWith(prefixName)) {
                        continue;
                    }
                    // The last 12 characters must be 8 date digits plus ".log". For a 15-character
                    // name this gives substring(3, 11).
                    if (!files[i].getName().endsWith(".log") || files[i].getName().length() < 12) {
                        continue;
                    }

                    String date = files[i].getName().substring(files[i].getName().length() - 12,
                            files[i].getName().length() - 4);
                    Date fileDate;
                    try {
                        fileDate = df.parse(date);

                    } catch (ParseException ex) {
                        ex.printStackTrace();
                        continue;
                    }

                    // Deletion needs a gap strictly greater than logDays: with 7, a file 7 days
                    // old stays and one 8 days old goes.
                    if (getGapCount(fileDate, now) > logDays) {
                        files[i].delete();
                    }
                }
            }
        }
    }

    /**
     * Both dates are cut to local midnight before subtracting. The result is negative when
     * startDate is later than endDate.
     */
    public static int getGapCount(Date startDate, Date endDate)
    {
        Calendar fromCalendar = Calendar.getInstance();
        fromCalendar.setTime(startDate);
        fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
        fromCalendar.set(Calendar.MINUTE, 0);
        fromCalendar.set(Calendar.SECOND, 0);
        fromCalendar.set(Calendar.MILLISECOND, 0);

        Calendar toCalendar = Calendar.getInstance();
        toCalendar.setTime(endDate);
        toCalendar.set(Calendar.HOUR_OF_DAY, 0);
        toCalendar.set(Calendar.MINUTE, 0);
        toCalendar.set(Calendar.SECOND, 0);
        toCalendar.set(Calendar.MILLISECOND, 0);

        // Rounded, so a day an hour short or long at a daylight-saving change still counts as one.
        return (int) Math.round((toCalendar.getTime().getTime() - fromCalendar.getTime().getTime()) / (1000.0 * 60 * 60 * 24));
    }


    @Override
    public void error(String msg) {
        refreshIfNewDay();
        logger.log(Level.SEVERE, msg);
    }

    @Override
    public void error(String msg, Throwable throwable) {
        refreshIfNewDay();
        logger.log(Level.SEVERE, msg, throwable);
    }

    @Override
    public void info(String msg) {
        refreshIfNewDay();
        logger.log(Level.INFO, msg);
    }

    /**
     * Detaches and closes the open file handler when the object is collected.
     */
    @Override
    public void finalize() throws Throwable {

        if(fileHandler != null){
            logger.removeHandler(fileHandler);
            fileHandler.close();
        }
        super.finalize();
    }
}
