/*
 * Runs logging and background-work steps selected by an int kind. Kind 0 appends one timestamped
 * line to a daily file under FileLogger.logPath, and kind 1 clears a launcher's running flag. The
 * default kind runs a Holder's task at background priority, then posts a kind 2 wrapper to the
 * main looper, where kind 2 calls the task's onComplete. The seven-argument constructor builds a
 * formatted kind 0 message.
 */
package pos.logging;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.pax.renvanix.log.FileLogger;
import com.pax.renvanix.proxy.POSListenerLauncher;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import runner.Holder;

import task.BackgroundTask;

import unnamed.Strings;

public final class FileLogTask implements Runnable {

    public final int kind;
    public final Object payload;

    public FileLogTask(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                String message = (String) this.payload;
                // Nothing is written unless FileLogger.enabled is set. A null log directory only
                // logs an error.
                if (FileLogger.enabled) {
                    if (FileLogger.logPath == null) {
                        Log.e("FileLogger", "logPath == null \uff0c\u672a\u521d\u59cb\u5316LogToFile");
                        return;
                    }
                    // The file name changes each day, and each line begins with a
                    // month-to-millisecond timestamp followed by the message.
                    String logName = FileLogger.logPrefix + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".log";
                    String logLine = new SimpleDateFormat("MM-dd-HH-mm-ss.SSS", Locale.US).format(new Date()) + " " + message + "\n";
                    File logDir = new File(FileLogger.logPath);
                    if (!logDir.exists()) {
                        logDir.mkdirs();
                    }
                    String logFile = Strings.concat(new StringBuilder().append(FileLogger.logPath), File.separator, logName);
                    File dayFile = new File(logFile);
                    // A file that does not exist yet reports length 0, so the first write of the
                    // day always goes through. Because the check comes before the write, the last
                    // allowed line can push the file past MAX_SIZE.
                    long logSize = dayFile.length();
                    // stop appending once the day's log file exceeds 20 MB
                    if (logSize <= FileLogger.MAX_SIZE) {
                        FileOutputStream fos = null;
                        BufferedWriter bufferedWriter = null;
                        try {
                            // The file is opened in append mode so earlier lines of the day are
                            // kept.
                            fos = new FileOutputStream(logFile, true);
                            bufferedWriter = new BufferedWriter(new OutputStreamWriter(fos));
                            bufferedWriter.write(logLine);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            // Closing the writer also closes fos. fos is closed separately for the
                            // case where the writer was never built.
                            if (bufferedWriter != null) {
                                try {
                                    bufferedWriter.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                return;
            case 1:
                POSListenerLauncher launcher = (POSListenerLauncher) this.payload;
                launcher.running = false;
                return;
            case 2:
                // The payload here is the default-kind task that posted this one, so its Holder
                // supplies the task to complete.
                BackgroundTask task = ((Holder) ((FileLogTask) this.payload).payload).task;
                task.onComplete();
                return;
            default:
                // Android's background priority keeps the task from competing with the UI thread.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                ((Holder) this.payload).task.run();
                // onComplete is posted only after run returns, so it runs on the main thread after
                // the work; if run throws, nothing is posted.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new FileLogTask(this, 2));
                return;
        }

    }

    /**
     * A kind 0 entry: level, the caller's file, line and method, thread id, tag and message, in
     * the order com.pax.log.LogWriteTask writes them.
     */
    public FileLogTask(String level, String tag, String msg, String file, int line, String method, long threadId) {
        this.kind = 0;
        this.payload = String.format(Locale.ENGLISH, "%s %s[%d](%s)[%d]%s %s", level, file, line, method, threadId, tag, msg);
    }
}
