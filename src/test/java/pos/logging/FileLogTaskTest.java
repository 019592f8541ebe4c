/*
 * Checks the static file logger and a task holder. The logger is switched on with a folder and
 * prefix and writes lines to one file per day on its executor. It is reset after each test, and
 * flush waits on that executor before the file is read. The last test shows a Holder running work
 * off the main thread and then running its completion on the main looper.
 */
package pos.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pax.renvanix.log.FileLogger;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import runner.Holder;
import task.BackgroundTask;

@RunWith(RobolectricTestRunner.class)
public class FileLogTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void off() {
        // The logger's settings are static, so each test ends with logging off and no folder.
        FileLogger.init(false, null, "");
    }

    /**
     * The same name the logger writes to: the prefix, today's date as eight digits, then .log.
     */
    static File todaysLog(File dir, String prefix) {
        return new File(dir, prefix + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".log");
    }

    static void flush() throws Exception {
        // Queues an empty task behind the log writes and waits for it; the test relies on the
        // executor running tasks in the order given.
        FileLogger.executor.submit(() -> { }).get();
    }

    @Test
    public void appendsLevelTagCallerAndThreadToTheDaysFile() throws Exception {
        File dir = folder.newFolder();
        FileLogger.init(true, dir.getPath(), "pos");
        FileLogger.i("Tag", "hello");
        FileLogger.exception(new IllegalStateException("boom"));
        flush();

        List<String> lines = Files.readAllLines(todaysLog(dir, "pos").toPath());
        // The caller part is the source file, the line in brackets, the method in parentheses,
        // then a thread id in brackets. The id is the test thread's, so it is taken when the call
        // is made, not on the executor.
        String caller = "FileLogTaskTest\\.java\\[\\d+\\]\\(appendsLevelTagCallerAndThreadToTheDaysFile\\)\\["
                + Thread.currentThread().getId() + "\\]";
        // A timestamp of five two-digit fields and milliseconds, then the level letter I.
        assertTrue(lines.get(0), lines.get(0).matches("\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.\\d{3} I " + caller + "Tag hello"));
        // An exception is written at level E as "Exception: " followed by the throwable's
        // toString.
        assertTrue(lines.get(1), lines.get(1).matches(".* E " + caller + "Exception: java.lang.IllegalStateException: boom"));
    }

    @Test
    public void writesNothingWhenOffOrOverTheSizeCap() throws Exception {
        File dir = folder.newFolder();
        FileLogger.init(false, dir.getPath(), "pos");
        FileLogger.e("Tag", "off");
        flush();
        assertFalse(todaysLog(dir, "pos").exists());

        FileLogger.init(true, dir.getPath(), "pos");
        try (RandomAccessFile full = new RandomAccessFile(todaysLog(dir, "pos"), "rw")) {
            // The file is already past MAX_SIZE; its length after the next error shows nothing was
            // appended.
            full.setLength(FileLogger.MAX_SIZE + 1);
        }
        FileLogger.e("Tag", "full");
        flush();
        assertEquals(FileLogger.MAX_SIZE + 1, todaysLog(dir, "pos").length());
    }

    @Test
    public void holderRunsTheTaskInTheBackgroundThenCompletesOnTheMainThread() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        Thread[] threads = new Thread[2];
        BackgroundTask task = new BackgroundTask() {
            @Override
            public void run() {
                threads[0] = Thread.currentThread();
                ran.countDown();
            }

            @Override
            public void onComplete() {
                threads[1] = Thread.currentThread();
            }
        };
        new Holder(task, 16).execute();
        // The latch await also makes the background thread's write to threads[0] visible to this
        // thread.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // Robolectric's main looper runs posted work only when idled, so the loop idles it every
        // 10 ms, for up to about five seconds, until onComplete has run.
        for (int i = 0; i < 500 && threads[1] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotSame(Looper.getMainLooper().getThread(), threads[0]);
        assertSame(Looper.getMainLooper().getThread(), threads[1]);
    }
}
