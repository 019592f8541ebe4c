package buffer;

import core.Done;
import coroutine.Continuation;
import suspension.SuspendState;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

/**
 * A channel with a buffer: a producer sends into it and one receiver iterates it (hasNext, then
 * next), so the channel is its own iterator. A suspended sender or receiver is resumed in place,
 * on the thread of the call that lets it go on.
 */
public final class ChannelBuffer implements ProducerHandle, ChannelSource {
    private final ArrayDeque<Object> buffer = new ArrayDeque<>();
    /** Suspended sends: the value and the sender's continuation. */
    private final ArrayDeque<Object[]> senders = new ArrayDeque<>();
    private final int capacity;
    private final OverflowPolicy policy;
    private Continuation receiver;
    private boolean closed;
    private Throwable closeCause;

    /**
     * A negative capacity (the default buffer) holds 64 values. Capacity 0 hands each value
     * straight to the receiver; with a drop policy it keeps one.
     */
    public ChannelBuffer(int capacity, OverflowPolicy policy) {
        this.capacity = capacity < 0 ? 64 : capacity == 0 && policy != OverflowPolicy.SUSPEND ? 1 : capacity;
        this.policy = policy;
    }

    @Override
    public Object send(Object value, Continuation continuation) {
        Continuation waiting;
        synchronized (this) {
            if (closed) {
                throw new CancellationException("Channel was closed");
            }
            waiting = receiver;
            if (waiting == null && buffer.size() >= capacity) {
                if (policy == OverflowPolicy.SUSPEND) {
                    senders.add(new Object[] {value, continuation});
                    return SuspendState.COROUTINE_SUSPENDED;
                }
                buffer.poll();
            }
            buffer.add(value);
            receiver = null;
        }
        if (waiting != null) {
            waiting.resumeWith(Boolean.TRUE);
        }
        return Done.INSTANCE;
    }

    /**
     * True when a value is there for next(); false once the channel is closed and drained, or its
     * close cause thrown. Suspends while the channel is open and empty.
     */
    public Object hasNext(Continuation continuation) {
        Object[] sender;
        synchronized (this) {
            if (!buffer.isEmpty()) {
                return Boolean.TRUE;
            }
            sender = senders.poll();
            if (sender == null) {
                if (!closed) {
                    receiver = continuation;
                    return SuspendState.COROUTINE_SUSPENDED;
                }
                if (closeCause != null) {
                    throw Continuation.rethrow(closeCause);
                }
                return Boolean.FALSE;
            }
            // No room to buffer in (capacity 0): the waiting sender's value is taken over.
            buffer.add(sender[0]);
        }
        ((Continuation) sender[1]).resumeWith(Done.INSTANCE);
        return Boolean.TRUE;
    }

    /**
     * Takes the value that hasNext found; a sender that waits for room moves its value in.
     */
    public Object next() {
        Object value;
        Object[] sender = null;
        synchronized (this) {
            value = buffer.poll();
            if (buffer.size() < capacity) {
                sender = senders.poll();
                if (sender != null) {
                    buffer.add(sender[0]);
                }
            }
        }
        if (sender != null) {
            ((Continuation) sender[1]).resumeWith(Done.INSTANCE);
        }
        return value;
    }

    @Override
    public ChannelBuffer iterator() {
        return this;
    }

    @Override
    public void close(Throwable cause) {
        Continuation waiting;
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
            closeCause = cause;
            waiting = receiver;
            receiver = null;
        }
        if (waiting != null) {
            waiting.resumeWith(cause == null ? Boolean.FALSE : Continuation.failure(cause));
        }
    }

    @Override
    public void cancel() {
        List<Object[]> waiting;
        synchronized (this) {
            closed = true;
            buffer.clear();
            waiting = new ArrayList<>(senders);
            senders.clear();
            receiver = null;
        }
        for (Object[] sender : waiting) {
            ((Continuation) sender[1]).resumeWith(Continuation.failure(new CancellationException("Channel was cancelled")));
        }
    }
}
