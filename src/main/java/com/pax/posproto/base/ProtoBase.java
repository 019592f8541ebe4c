/*
 * Base of the protocol implementations. init builds the link proxy from the config and keeps the
 * type, the callback and a cached thread pool. process clears the cancel and terminated flags,
 * runs the subclass's processCmd, turns its checked failures into an errCode -1 result, and
 * disconnects in every case. Worker tasks are started with submitTaskSafely and end through
 * checkTerminated; cancel() only sets a flag that processCmd can read with isCancel.
 */
package com.pax.posproto.base;

import com.pax.poscomm.CommProxyHandler;
import com.pax.poscomm.base.proxy.CommProxy;
import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.callback.ProtoCallback;
import com.pax.posproto.config.ProtoCfg;
import com.pax.posproto.entity.ProtoResult;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * Holds the link, the protocol type, the app's callback and the executor of one protocol. A run
 * of process connects, exchanges the commands and disconnects; once it has returned, its tasks
 * still running stop at their next checkTerminated.
 */
public abstract class ProtoBase implements ProtoDelegate {
    public CommProxy commProxy;
    public ProtoCfg.ProtocolType protocolType;
    public ExecutorService execService;
    public ProtoCallback callback;
    /**
     * Both flags are volatile because the caller's thread writes them while worker tasks and
     * processCmd read them.
     */
    private volatile boolean cancel;
    private volatile boolean terminated;

    @Override
    public synchronized void init(ProtoCfg protoCfg, ProtoCallback protoCallback) {
        commProxy = CommProxyHandler.createProxy(protoCfg.commCfg());
        protocolType = protoCfg.protocolType();
        // A null callback is replaced by a default ProtoCallback whose onProgress does nothing, so
        // the field is never null after init.
        callback = protoCallback != null ? protoCallback : new ProtoCallback();
        // The executor is kept across repeated init calls, so init again reuses the same pool
        // instead of creating another.
        if (execService == null) {
            execService = Executors.newCachedThreadPool();
        }
    }

    @Override
    public boolean isInit() {
        // Only the proxy is checked; the type and the callback are not.
        return commProxy != null;
    }

    @Override
    public ProtoResult process(List<String> cmds, int timeout) {
        // Each run starts with both flags cleared, so only a cancel() made during this run counts.
        cancel = false;
        terminated = false;
        ProtoResult result = new ProtoResult();
        try {
            // A normal return hands back processCmd's own result; the local result is used only
            // when an exception is caught.
            return processCmd(cmds, timeout);
        } catch (TimeoutException e) {
            // A timeout and a termination both give errCode -1 and are told apart only by errMsg.
            result.errCode = -1;
            result.errMsg = "TIME OUT";
        } catch (CancellationException e) {
            result.errCode = -1;
            result.errMsg = "TERMINATED";
        } catch (ExecutionException | InterruptedException e) {
            CommLog.exceptionLog(e);
            result.errCode = -1;
            // String.valueOf turns a null exception message into the text "null", so errMsg is
            // never null here.
            result.errMsg = String.valueOf(e.getMessage());
        } finally {
            // This runs on every exit, including a normal return. Setting terminated first makes
            // still-running tasks throw at their next checkTerminated, and then the link is
            // closed. A RuntimeException from processCmd is not caught and passes through this
            // block to the caller.
            terminated = true;
            commProxy.disconnect();
        }
        return result;
    }

    @Override
    public void cancel() {
        // This only sets the volatile flag, so it can be called from another thread while process
        // runs; processCmd decides when to check isCancel.
        cancel = true;
    }

    public boolean isCancel() {
        return cancel;
    }

    /**
     * Ends the calling task once its run of process is over.
     */
    public void checkTerminated() {
        // This also ends the task when its thread has been interrupted, even while the run is
        // still going.
        if (terminated || Thread.currentThread().isInterrupted()) {
            throw new CancellationException("TERMINATED");
        }
    }

    /**
     * Runs the task on the executor; a task that ends by checkTerminated ends quietly.
     */
    public void submitTaskSafely(final Runnable task) {
        try {
            // execute keeps no Future, so the task's failure is only visible through the log.
            execService.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } catch (CancellationException e) {
                        CommLog.v("task terminated");
                    } catch (RuntimeException e) {
                        CommLog.exceptionLog(e);
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            CommLog.exceptionLog(e);
        }
    }
}
