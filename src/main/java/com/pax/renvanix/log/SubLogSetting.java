/*
 * Holds one log's settings: an enabled flag, retention days as text, file name, file path and a
 * java.util.logging Level. The level is exposed as a LogSetting.LOGLEVEL, with ERROR mapped to
 * SEVERE and DEBUG to INFO. equals and hashCode compare all five fields, so two settings with the
 * same values are equal.
 */
package com.pax.renvanix.log;

import com.pax.renvanix.LogSetting;

import java.util.Objects;
import java.util.logging.Level;

public class SubLogSetting  {

    public boolean loggable = true;
    public String days ="30";
    public String fileName="POSLog";
    public String filePath=".";
    /**
     * The INFO default reads back as DEBUG.
     */
    public Level level=Level.INFO;
    public SubLogSetting() {
    }



    public String getLogDays() {
        return days;
    }

    public void setLogDays(String days) {
        this.days = days;
    }

    public String getLogFileName() {
        return fileName;
    }

    public void setLogFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLogFilePath() {
        return filePath;
    }

    public void setLogFilePath(String filePath) {
        this.filePath = filePath;
    }

    public LogSetting.LOGLEVEL getLogLevel() {
        if(this.level.equals(Level.SEVERE)) {
            return LogSetting.LOGLEVEL.ERROR;
        } else  if(this.level.equals(Level.INFO)) {
            return LogSetting.LOGLEVEL.DEBUG;
        }else {
            return LogSetting.LOGLEVEL.DEBUG;
        }
    }

    public void setLogLevel(LogSetting.LOGLEVEL level) {
        // Constants other than ERROR and DEBUG leave the level unchanged, and a null argument
        // throws on the switch.
        switch (level) {
            case ERROR:
                this.level = Level.SEVERE;
                break;
            case DEBUG:
                this.level = Level.INFO;
                break;
        }
    }

    public boolean isbLoggable() {
        return loggable;
    }

    public void setbLoggable(boolean bLoggable) {
        this.loggable = bLoggable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SubLogSetting sub = (SubLogSetting) o;
        return loggable == sub.loggable &&
                Objects.equals(this.level, sub.level) &&
                Objects.equals(this.filePath, sub.filePath) &&
                Objects.equals(this.fileName, sub.fileName) &&
                Objects.equals(this.days, sub.days);
    }

    @Override
    public int hashCode() {
        return Objects.hash(loggable, level, filePath, fileName, days);
    }
}
