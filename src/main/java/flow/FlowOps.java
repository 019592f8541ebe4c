package flow;

import buffer.ChannelSource;
import buffer.OverflowPolicy;
import core.Done;
import coroutine.Continuation;
import coroutine.CoroutineContextHolder;
import suspension.SuspendState;

/**
 * The flow operators that have no flow of their own to live in.
 */
public final class FlowOps {
    /** The default buffer. */
    private static final int BUFFERED = -2;
    /** No buffer unless one is needed. */
    private static final int OPTIONAL_CHANNEL = -3;

    private FlowOps() {
    }

    /**
     * A buffer request on a state flow's view. The flow is conflated already, so a request that
     * keeps only the latest value (capacity 0, 1 or the default, with DROP_OLDEST) or asks for no
     * buffer (0 or OPTIONAL_CHANNEL, with SUSPEND) gets the flow itself; any other gets a channel
     * of that capacity and policy between the flow and its collector.
     */
    public static Collector fuse(FlowAdapter flow, CoroutineContextHolder context, int capacity, OverflowPolicy overflowPolicy) {
        if ((capacity == 0 || capacity == 1 || capacity == BUFFERED) && overflowPolicy == OverflowPolicy.DROP_OLDEST
                || (capacity == 0 || capacity == OPTIONAL_CHANNEL) && overflowPolicy == OverflowPolicy.SUSPEND) {
            return flow;
        }
        return new Chain(flow, capacity, overflowPolicy);
    }

    /**
     * Collects upstream into downstream. If the upstream fails, its exception goes to handler (as
     * the value it emits) and the call ends as the handler does; an exception that downstream
     * throws is not caught.
     */
    public static Object catchErrors(Collector upstream, Emitter downstream, Emitter handler, Continuation continuation) {
        ErrorCont cont;
        if (continuation instanceof ErrorCont && (((ErrorCont) continuation).label & Integer.MIN_VALUE) != 0) {
            cont = (ErrorCont) continuation;
            cont.label -= Integer.MIN_VALUE;
        } else {
            // If the upstream suspends, what it ends with comes to this completion, which hands an
            // exception of its own to the handler.
            cont = new ErrorCont(result -> {
                Object outcome;
                try {
                    outcome = handle(Continuation.valueOf(result), handler, continuation);
                } catch (Throwable e) {
                    outcome = Continuation.failure(e);
                }
                if (outcome != SuspendState.COROUTINE_SUSPENDED) {
                    continuation.resumeWith(outcome);
                }
            });
        }
        if (cont.label == 0) {
            cont.label = 1;
            Object error;
            try {
                if (upstream.collect(new CatchErrorsEmitter(downstream, cont), cont) == SuspendState.COROUTINE_SUSPENDED) {
                    return SuspendState.COROUTINE_SUSPENDED;
                }
                error = null;
            } catch (Throwable e) {
                error = upstreamError(e, cont);
            }
            return handle(error, handler, continuation);
        }
        // Resumed: the result goes to the completion made above (the upstream's exception, or null).
        try {
            Continuation.valueOf(cont.result);
            return null;
        } catch (Throwable e) {
            return upstreamError(e, cont);
        }
    }

    /**
     * The exception the upstream failed with; one that downstream threw is thrown on.
     */
    private static Throwable upstreamError(Throwable e, ErrorCont cont) {
        if (e == cont.downstreamError) {
            throw Continuation.rethrow(e);
        }
        return e;
    }

    private static Object handle(Object error, Emitter handler, Continuation continuation) {
        return error == null ? Done.INSTANCE : handler.emit(error, continuation);
    }

    /**
     * Emits every value the channel receives until it is closed. With consume, the channel is
     * cancelled when this ends, normally or not.
     */
    public static Object emitAllFromChannel(Emitter emitter, ChannelSource channel, boolean consume, Continuation continuation) {
        StateCollectCont cont;
        if (continuation instanceof StateCollectCont && (((StateCollectCont) continuation).label & Integer.MIN_VALUE) != 0) {
            cont = (StateCollectCont) continuation;
            cont.label -= Integer.MIN_VALUE;
        } else {
            cont = new StateCollectCont(continuation);
        }
        if (cont.label == 0) {
            cont.emitter = emitter;
            cont.channel = channel;
            cont.iterator = channel.iterator();
            cont.consume = consume;
        }
        try {
            boolean resumedHasNext = cont.label == 1;
            if (cont.label == 2) {
                Continuation.valueOf(cont.result);
            }
            while (true) {
                Object more;
                if (resumedHasNext) {
                    more = Continuation.valueOf(cont.result);
                    resumedHasNext = false;
                } else {
                    cont.label = 1;
                    more = cont.iterator.hasNext(cont);
                    if (more == SuspendState.COROUTINE_SUSPENDED) {
                        return more;
                    }
                }
                if (!(Boolean) more) {
                    break;
                }
                cont.label = 2;
                if (cont.emitter.emit(cont.iterator.next(), cont) == SuspendState.COROUTINE_SUSPENDED) {
                    return SuspendState.COROUTINE_SUSPENDED;
                }
            }
        } catch (Throwable e) {
            if (cont.consume) {
                cont.channel.cancel();
            }
            throw e;
        }
        if (cont.consume) {
            cont.channel.cancel();
        }
        return Done.INSTANCE;
    }
}
