package flow;

import buffer.ChannelBuffer;
import buffer.OverflowPolicy;
import buffer.ProducerHandle;
import continuation.BaseContinuationImpl;
import core.Done;
import coroutine.Continuation;
import suspension.SuspendState;

/**
 * A flow that runs its upstream as a producer into a channel of the given capacity and overflow
 * policy, and emits what the channel receives: the buffer that fusion puts between a flow and a
 * collector that asks for one.
 */
public final class Chain implements Collector {
    public final Collector upstream;
    public final int capacity;
    public final OverflowPolicy overflowPolicy;

    public Chain(Collector upstream, int capacity, OverflowPolicy overflowPolicy) {
        this.upstream = upstream;
        this.capacity = capacity;
        this.overflowPolicy = overflowPolicy;
    }

    /**
     * Collects the upstream into the producer's channel, then closes the channel.
     */
    public Object collectInto(ProducerHandle producer, BaseContinuationImpl continuation) {
        ChainedCollectCont cont;
        if (continuation instanceof ChainedCollectCont && (((ChainedCollectCont) continuation).label & Integer.MIN_VALUE) != 0) {
            cont = (ChainedCollectCont) continuation;
            cont.label -= Integer.MIN_VALUE;
        } else {
            cont = new ChainedCollectCont(this, continuation);
        }
        if (cont.label == 0) {
            cont.producer = producer;
            cont.label = 1;
            if (upstream.collect(new Sink(producer), cont) == SuspendState.COROUTINE_SUSPENDED) {
                return SuspendState.COROUTINE_SUSPENDED;
            }
        } else {
            Continuation.valueOf(cont.result);
        }
        cont.producer.close(null);
        return Done.INSTANCE;
    }

    @Override
    public Object collect(Emitter emitter, Continuation continuation) {
        SourceCont cont;
        if (continuation instanceof SourceCont && (((SourceCont) continuation).label & Integer.MIN_VALUE) != 0) {
            cont = (SourceCont) continuation;
            cont.label -= Integer.MIN_VALUE;
        } else {
            cont = new SourceCont(this, continuation);
        }
        if (cont.label == 0) {
            ChannelBuffer channel = new ChannelBuffer(capacity, overflowPolicy);
            produce(channel);
            cont.label = 1;
            // Consumed: when the collector is done, early or not, the channel is cancelled.
            if (FlowOps.emitAllFromChannel(emitter, channel, true, cont) == SuspendState.COROUTINE_SUSPENDED) {
                return SuspendState.COROUTINE_SUSPENDED;
            }
        } else {
            Continuation.valueOf(cont.result);
        }
        return Done.INSTANCE;
    }

    /**
     * Starts collectInto as a call of its own, which runs until it first suspends; if it fails,
     * the channel is closed with its exception.
     */
    private void produce(ChannelBuffer channel) {
        BaseContinuationImpl producer = new BaseContinuationImpl(null) {
            @Override
            public Object invokeSuspend(Object result) {
                try {
                    return Continuation.valueOf(result);
                } catch (Throwable e) {
                    channel.close(e);
                    return Done.INSTANCE;
                }
            }
        };
        Object result;
        try {
            result = collectInto(channel, producer);
        } catch (Throwable e) {
            result = Continuation.failure(e);
        }
        if (result != SuspendState.COROUTINE_SUSPENDED) {
            producer.resumeWith(result);
        }
    }
}
