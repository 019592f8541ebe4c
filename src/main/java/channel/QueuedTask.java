package channel;

/**
 * One task of a TaskQueue.
 */
public final class QueuedTask {
    public final Runnable action;

    public QueuedTask(Runnable action) {
        this.action = action;
    }
}
