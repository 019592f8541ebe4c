package com.pax.renvanix;

import com.pax.poslink.util.LogStaticWrapper;
import com.pax.renvanix.comm.queue.CommandQueue;
import com.pax.renvanix.comm.queue.TypedConnectionMatcher;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The facade's link to the terminal: the CommSetting it talks over, one exchange of frames at a
 * time per link (CommandQueue), and the cancel of the exchange in progress, which may come from
 * any thread.
 */
public abstract class AbstractRenvaNix {
    private static final AtomicInteger sequence = new AtomicInteger();

    protected CommSetting commSetting = new CommSetting();
    /** The reply to the last frame of the last exchange, without its framing. */
    protected String reply = "";
    private volatile ProcessBase process;

    public void SetCommSetting(CommSetting setting) {
        commSetting = setting;
    }

    /** Runs the request that is set and fills its response. */
    public abstract ProcessTransResult ProcessTrans();

    /** Stops the exchange in progress: the terminal is sent a cancel. Without one it does nothing. */
    public void CancelTrans() {
        ProcessBase current = process;
        if (current != null) {
            current.CancelTrans();
        }
    }

    /**
     * Sends the frames in turn over the link, after any earlier exchange on the same link has
     * ended, and keeps the reply in reply.
     */
    protected ProcessTransResult exchange(List<String> frames) {
        ProcessTransResult result = new ProcessTransResult();
        reply = "";
        ProcessBase current = new ProcessFactoryDefault().create(commSetting.getType(), commSetting, LogStaticWrapper.getLog());
        if (current == null) {
            result.Msg = "RENVANIX COMMSETTING ERROR: COMM TYPE INVALID";
            return result;
        }
        current.requestsList = frames;
        try {
            int timeOut = Integer.parseInt(commSetting.getTimeOut());
            current.timeOut = timeOut;
            current.lastPackageTimeOut = timeOut;
        } catch (NumberFormatException e) {
            // the process keeps its own timeouts
        }
        CommandQueue.QueueEntry entry = new CommandQueue.QueueEntry(commSetting, sequence.incrementAndGet());
        CommandQueue.enqueue(new TypedConnectionMatcher(), entry, current.timeOut);
        process = current;
        try {
            result = current.process();
            reply = current.response;
        } catch (Exception e) {
            Log.exceptionLog(e);
            result.Msg = "RENVANIX COMMUNICATION ERROR";
        } finally {
            process = null;
            CommandQueue.remove(entry);
            try {
                current.close();
            } catch (Exception e) {
                Log.exceptionLog(e);
            }
        }
        return result;
    }
}
