package runner;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pos.logging.FileLogTask;
import task.BackgroundTask;

/**
 * Starts a background task: FileLogTask runs task.run() on a pool thread at background priority,
 * then posts task.onComplete() to the main looper.
 */
public final class Holder {
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    public final BackgroundTask task;
    // the FileLogTask kind that runs the task; callers pass 16, past the kinds 0 to 2
    public final int kind;

    public Holder(BackgroundTask task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    public void execute() {
        executor.execute(new FileLogTask(this, kind));
    }
}
