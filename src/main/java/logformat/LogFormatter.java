package logformat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import com.pax.log.LogUtils;

/**
 * One line per record: time, level and message, then the stack trace of a thrown exception.
 * Kind 0 (files) stamps the full date, kind 1 (console) only the time of day.
 */
public final class LogFormatter extends Formatter {
    public final int kind;

    public LogFormatter(int kind) {
        this.kind = kind;
    }

    @Override
    public String format(LogRecord record) {
        String pattern = kind == 0 ? "yyyy-MM-dd HH:mm:ss.SSS" : "HH:mm:ss.SSS";
        StringBuilder sb = new StringBuilder()
                .append(new SimpleDateFormat(pattern, Locale.US).format(new Date(record.getMillis())))
                .append(' ').append(record.getLevel().getName())
                .append(' ').append(formatMessage(record))
                .append('\n');
        if (record.getThrown() != null) {
            sb.append(LogUtils.getStackTraceString(record.getThrown()));
        }
        return sb.toString();
    }
}
