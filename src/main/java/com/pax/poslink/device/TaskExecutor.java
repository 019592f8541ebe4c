/*
 * Provides one shared pair of single-thread executors, each built with its own PrintThreadFactory
 * argument. Tasks given to runOnPrimary run one at a time in submission order, as do those given
 * to runOnSecondary, while the two queues run independently of each other.
 */
package com.pax.poslink.device;

import com.pax.poslink.peripheries.PrintThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {

    public static TaskExecutor instance;

    public ExecutorService primaryExecutor;
    public ExecutorService secondaryExecutor;

    /**
     * Synchronized lazy creation; both executors are assigned before instance is set, so no caller
     * sees a half-built object.
     */
    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            TaskExecutor executor = new TaskExecutor();
            executor.primaryExecutor = Executors.newSingleThreadExecutor(new PrintThreadFactory(3));
            executor.secondaryExecutor = Executors.newSingleThreadExecutor(new PrintThreadFactory(4));
            instance = executor;
        }
        return instance;
    }

    public void runOnPrimary(Runnable runnable) {
        primaryExecutor.execute(runnable);
    }
    public void runOnSecondary(Runnable runnable ) {
        secondaryExecutor.execute(runnable);
    }
}
