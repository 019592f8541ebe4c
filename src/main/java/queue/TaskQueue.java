package queue;

import java.util.ArrayList;

import channel.QueuedTask;

/**
 * Tasks waiting in order; while blocker is set, none of them runs.
 */
public final class TaskQueue {
    public final ArrayList<QueuedTask> pending = new ArrayList<>();
    public Object blocker;
}
