package com.pax.poslink.peripheries;

import java.util.concurrent.ThreadFactory;

/**
 * Makes the worker thread of a single-thread executor, named by its kind (0 the Bluetooth printer's,
 * 3 and 4 the task executor's primary and secondary).
 */
public final class PrintThreadFactory implements ThreadFactory {
    public final int kind;

    public PrintThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "PrintThread-" + kind);
        thread.setDaemon(true);
        return thread;
    }
}
