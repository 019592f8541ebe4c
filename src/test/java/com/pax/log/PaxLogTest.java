/*
 * Checks the logging library's file and console writers. The file tests point a FileLogger at a
 * temporary folder, log, then submit an empty task to that logger's executor and wait for it,
 * relying on the queued writes having run by then before the file is read. The console test swaps
 * System.err for a buffer to capture what a JavaLogger prints. After each test the shared
 * PaxLog.file logger's path is cleared so its setting does not carry over.
 */
package com.pax.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pax.log.java.JavaLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PaxLogTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void off() {
        PaxLog.file.logPath = null;
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void ttfWritesTheExceptionWithItsCallersFrameAndSweepsExpiredFiles() throws Exception {
        File dir = folder.newFolder();
        // A file with the logger's prefix and an old day stamp in its name; after ttf the test
        // expects it swept away.
        File expired = new File(dir, "pax20000101.log");
        assertTrue(expired.createNewFile());
        PaxLog.file.logPath = dir.getPath();
        PaxLog.file.fileNamePrefix = "pax";
        PaxLog.ttf(new IOException("disk"));
        PaxLog.file.executor.submit(() -> { }).get();

        // Today's file name is prefix, yyyyMMdd day and .log; Locale.US keeps the digits ASCII.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        String text = read(new File(dir, "pax" + day + ".log"));
        // The line must name the test's own file, line and method as the caller, followed by the
        // exception and its stack frames.
        assertTrue(text, text.matches("(?s)\\[\\d\\d-\\d\\d [\\d:.]+\\] E PaxLogTest\\.java\\[\\d+\\]"
                + "\\(ttfWritesTheExceptionWithItsCallersFrameAndSweepsExpiredFiles\\)\\[\\d+\\]"
                + "Exception: java.io.IOException: disk\n\tat .*"));
        assertFalse(expired.exists());
    }

    @Test
    public void singleFileStopsGrowingPastItsCap() throws Exception {
        FileLogger logger = new FileLogger();
        logger.logPath = folder.getRoot().getPath();
        logger.fileNamePrefix = "one";
        logger.singleFile = true;
        // The first message is written into the empty file even though it is longer than 10 bytes;
        // the second is dropped because the file is already past the cap.
        logger.maxFileSize = 10;
        logger.d("T", "first");
        logger.d("T", "second");
        logger.executor.submit(() -> { }).get();

        String text = read(new File(folder.getRoot(), "one.log"));
        assertTrue(text, text.contains("T first") && !text.contains("second"));
    }

    @Test
    public void javaLoggerWritesLevelTagAndMessageToTheConsole() {
        PrintStream saved = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            JavaLogger logger = new JavaLogger("paxlog-console-test");
            logger.w("Tag", "careful");
            // Flushed before System.err is restored, so the output reaches the buffer rather than
            // the real stream.
            logger.consoleHandler.flush();
        } finally {
            System.setErr(saved);
        }
        String text = out.toString();
        // \R matches any line break, so the platform's line separator passes.
        assertTrue(text, text.matches("[\\d:.]+ WARN Tag: careful\\R"));
    }
}
