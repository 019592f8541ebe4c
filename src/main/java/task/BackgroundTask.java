package task;

import response.ResultListener;

/**
 * Work that runs off the main thread (run), then reports on the main thread (onComplete).
 * Started by runner.Holder.
 */
public abstract class BackgroundTask {
    // the caller's result listener, read by the task in onComplete
    public ResultListener listener;

    public abstract void run();

    public abstract void onComplete();
}
