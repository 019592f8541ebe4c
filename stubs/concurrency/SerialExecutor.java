// Stand-in for the Flutter engine's serial task queue (a host, not rebuilt): tasks wait in order and run
// one at a time on the executor; androidx.window.area.KindRunnable kind 7 is its draining step.
package concurrency;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public class SerialExecutor {
    public final Executor executor;
    public final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    public final AtomicBoolean running = new AtomicBoolean(false);

    public SerialExecutor(Executor executor) {
        this.executor = executor;
    }
}
