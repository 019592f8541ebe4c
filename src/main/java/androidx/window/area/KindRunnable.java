/*
 * Defers a set of unrelated callbacks behind one Runnable. The constructor stores a payload and a
 * kind, and run switches on the kind to cast the payload and act on it. Kinds 5 and 7 drain work
 * queues, and kind 6 pushes the active network's connection types to a receiver. Any kind outside
 * 0 to 7 falls to the default font-manager prefetch, and kind 7 reschedules itself on the
 * payload's executor while tasks remain.
 */
package androidx.window.area;

import android.net.ConnectivityManager;

import androidx.core.util.Consumer;
import androidx.window.layout.adapter.extensions.ExtensionWindowBackendApi0;

import dev.fluttercommunity.plus.connectivity.ConnectivityBroadcastReceiver;

import io.flutter.plugin.platform.h_2;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import queue.TaskQueue;

import channel.QueuedTask;

import app.receipt.TakeFlow;

import io.flutter.embedding.engine.loader.FontHost;

import concurrency.SerialExecutor;

/**
 * Runs one of several actions chosen by the kind code. The payload must have the type that
 * kind expects, or the cast throws ClassCastException.
 */
public final class KindRunnable implements Runnable {
    public final int kind;
    public final Object payload;

    /**
     * Payload comes first and kind second, the reverse of the field order.
     */
    public KindRunnable(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                WindowAreaControllerImpl.b((WindowAreaPresentationSessionCallback) this.payload);
                return;
            case 1:
                WindowAreaControllerImpl.a((WindowAreaSessionCallback) this.payload);
                return;
            case 2:
                WindowAreaControllerImpl.RearDisplaySessionConsumer.b((WindowAreaControllerImpl.RearDisplaySessionConsumer) this.payload);
                return;
            case 3:
                ExtensionWindowBackendApi0.a((Consumer) this.payload);
                return;
            case 4:
                ((h_2) this.payload).d(false);
                return;
            case 5:
                TaskQueue taskQueue = (TaskQueue) this.payload;
                ArrayList pending = taskQueue.pending;
                // Each task runs before it is removed, so a task that throws stays at the head. A
                // task that sets blocker stops the drain, and tasks added to pending during the
                // loop run in the same pass.
                while (!pending.isEmpty() && taskQueue.blocker == null) {
                    ((QueuedTask) pending.get(0)).action.run();
                    pending.remove(0);
                }
                return;
            case 6:
                ConnectivityBroadcastReceiver receiver = (ConnectivityBroadcastReceiver) this.payload;
                receiver.b.send(TakeFlow.connectionTypes(((ConnectivityManager) receiver.a.b).getNetworkCapabilities(((ConnectivityManager) receiver.a.b).getActiveNetwork())));
                return;
            case 7:
                SerialExecutor serialExecutor = (SerialExecutor) this.payload;
                Executor executor = serialExecutor.executor;
                ConcurrentLinkedQueue tasks = serialExecutor.tasks;
                AtomicBoolean running = serialExecutor.running;
                // Only the caller that flips running from false to true runs a task, and a
                // concurrent pass finds it true and returns at once. Each pass runs at most one
                // task. The finally is reached even through the return inside try; it clears the
                // flag and posts a fresh kind 7 pass if more tasks wait.
                if (running.compareAndSet(false, true)) {
                    try {
                        Runnable runnable = (Runnable) tasks.poll();
                        if (runnable != null) {
                            runnable.run();
                            return;
                        }
                    } finally {
                        running.set(false);
                        if (!tasks.isEmpty()) {
                            executor.execute(new KindRunnable(serialExecutor, 7));
                        }
                    }
                }
                return;
            default:
                FontHost fontHost = (FontHost) this.payload;
                fontHost.loader.flutterJNI.prefetchDefaultFontManager();
                return;
        }
    }
}
