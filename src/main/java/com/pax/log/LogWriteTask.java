/*
 * Performs one queued log write on the FileLogger's worker thread. It picks the target file,
 * formats the entry with the caller data captured at submit time, appends it, and then runs expiry
 * cleanup. Every logger setting is read when the task runs, not when it was queued.
 */
package com.pax.log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Locale;

import unnamed.Strings;

public final class LogWriteTask implements Runnable {
    public final FileLogger logger;
    public final String level;
    public final String tag;
    public final String msg;
    public final String fileName;
    public final int lineNumber;
    public final String methodName;
    public final long threadId;

    public LogWriteTask(FileLogger logger, String level, String tag, String msg,
                 String fileName, int lineNumber, String methodName, long threadId) {
        this.logger = logger;
        this.level = level;
        this.tag = tag;
        this.msg = msg;
        this.fileName = fileName;
        this.lineNumber = lineNumber;
        this.methodName = methodName;
        this.threadId = threadId;
    }

    @Override
    public final void run() {
        // Without a log path nothing is written and cleanup is not run.
        if (LogUtils.isEmpty(logger.logPath)) {
            System.err.println("logPath is empty，未初始化LogToFile");
            return;
        }

        // Single-file mode always appends to prefix.log; otherwise the current yyyyMMdd date sits
        // between prefix and .log, so writes move to a new file each day.
        String logFileName = logger.singleFile ? Strings.concat(logger.fileNamePrefix, ".log")
                : Strings.builderOf(logger.fileNamePrefix).append(logger.fileDateFormat.format(new Date())).append(".log").toString();

        // Produces one line per entry, shaped like [MM-dd HH:mm:ss.SSS] I
        // Main.java[42](onCreate)[1]Tag message.
        String log = String.format(
                Locale.ENGLISH,
                "[%s] %s %s[%d](%s)[%d]%s %s\n",
                logger.entryTimeFormat.format(new Date()),
                this.level,
                this.fileName,
                this.lineNumber,
                this.methodName,
                this.threadId,
                this.tag,
                this.msg);

        File file = new File(logger.logPath);
        if (!file.exists()){
            file.mkdirs();
        }

        final String logFilePath = Strings.concat(new StringBuilder().append(logger.logPath), File.separator, logFileName);
        // File.length is 0 for a missing file, so a new file always takes its first entry; once
        // the file exceeds maxFileSize the entry is discarded after cleanup runs, and a
        // maxFileSize of 0 or less removes the limit.
        if(logger.maxFileSize > 0 && new File(logFilePath).length() > logger.maxFileSize) {
            // over big
            // 当前日志已经超过大小了
            logger.deleteExpiredLogs(logger.logPath);
            return;
        }

        BufferedWriter bufferedWriter = null;
        FileOutputStream fileOutputStream = null;
        try {
            // Opens in append mode so earlier entries in the file are kept.
            fileOutputStream = new FileOutputStream(logFilePath, true);
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(fileOutputStream));
            bufferedWriter.write(log);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        logger.deleteExpiredLogs(logger.logPath);
    }
}
