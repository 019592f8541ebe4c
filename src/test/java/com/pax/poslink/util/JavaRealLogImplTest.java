/*
 * Checks that JavaRealLogImpl writes to the log file named for today and deletes day files older
 * than the log-days setting. It also checks that CountRunTime logs one elapsed-time line through
 * FileLogger for a started name. dayFile builds the prefix, then yyyyMMdd, then .log, for a day
 * counted back from now, and both tests use it to find what was written.
 */
package com.pax.poslink.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pax.renvanix.log.FileLogger;
import com.pax.renvanix.log.SubLogSetting;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JavaRealLogImplTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static File dayFile(File dir, String prefix, int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // Locale.US keeps the date digits ASCII whatever the default locale is.
        return new File(dir, prefix + new SimpleDateFormat("yyyyMMdd", Locale.US).format(day.getTime()) + ".log");
    }

    @Test
    public void writesTheDaysFileAndDeletesFilesOlderThanLogDays() throws Exception {
        File dir = folder.newFolder();
        File expired = dayFile(dir, "POSLog", 10);
        File recent = dayFile(dir, "POSLog", 3);
        assertTrue(expired.createNewFile() && recent.createNewFile());
        SubLogSetting setting = new SubLogSetting();
        setting.setLogFilePath(dir.getPath());
        setting.setLogFileName("POSLog");
        // With 7 log days, the file 10 days old is past the limit and the one 3 days old is not.
        setting.setLogDays("7");

        JavaRealLogImpl log = new JavaRealLogImpl(setting);
        try {
            log.info("hello");
            log.error("bad", new IllegalStateException("x"));
            log.deleteExpiredLog();
        } finally {
            // Removing and closing the handler flushes the file and releases it before it is read.
            log.logger.removeHandler(log.fileHandler);
            log.fileHandler.close();
        }

        String text = new String(Files.readAllBytes(dayFile(dir, "POSLog", 0).toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains(" INFO hello\n") && text.contains(" SEVERE bad\njava.lang.IllegalStateException: x"));
        assertFalse(expired.exists());
        assertTrue(recent.exists());
    }

    @Test
    public void countRunTimeLogsTheElapsedTimeOnce() throws Exception {
        File dir = folder.newFolder();
        FileLogger.init(true, dir.getPath(), "run");
        try {
            CountRunTime.start("pack");
            CountRunTime.countPoint("pack");
            CountRunTime.countPoint("pack");
            // Waiting on an empty task on FileLogger's executor is taken to mean that the log
            // write queued before it is done.
            FileLogger.executor.submit(() -> { }).get();
        } finally {
            FileLogger.init(false, null, "");
        }
        List<String> lines = Files.readAllLines(dayFile(dir, "run", 0).toPath());
        // Two countPoint calls after one start still give one line.
        assertEquals(1, lines.size());
        assertTrue(lines.get(0), lines.get(0).matches(".* V CountRunTime\\.java\\[\\d+\\]\\(countPoint\\)\\[\\d+\\]RenvaNix pack: \\d+ ms"));
    }
}
