/*
 * Passes each emitted value on in one of two modes fixed by the constructor: sent into a
 * producer's channel, or transformed and emitted downstream. Each mode is a one-step suspendable
 * call whose saved label is 0 on first entry and 1 when resumed, where a failed result is rethrown
 * and Done is returned.
 */
package flow;

import buffer.ProducerHandle;
import core.Done;
import coroutine.Continuation;
import suspension.SuspendState;

import java.util.function.Function;

/**
 * An emitter that hands each value on: sent into a producer's channel, or mapped and emitted into
 * a downstream emitter.
 */
public final class Sink implements Emitter {
    public final ProducerHandle producer;
    public final Emitter downstream;
    public final Function transform;

    /**
     * Sends each value into the producer's channel.
     */
    public Sink(ProducerHandle producer) {
        this.producer = producer;
        this.downstream = null;
        this.transform = null;
    }

    /**
     * Emits transform(value) into downstream.
     */
    public Sink(Emitter downstream, Function transform) {
        this.producer = null;
        this.downstream = downstream;
        this.transform = transform;
    }

    @Override
    public Object emit(Object value, Continuation continuation) {
        // The mapping constructor leaves producer null, so a non-null producer picks the channel
        // mode.
        return producer != null ? send(value, continuation) : emitMapped(value, continuation);
    }

    private Object send(Object value, Continuation continuation) {
        EmitCont cont;
        // A label with its top bit set marks this call's own EmitCont coming back; the bit is
        // cleared before going on.
        if (continuation instanceof EmitCont && (((EmitCont) continuation).label & Integer.MIN_VALUE) != 0) {
            cont = (EmitCont) continuation;
            cont.label -= Integer.MIN_VALUE;
        } else {
            cont = new EmitCont(this, continuation);
        }
        if (cont.label == 0) {
            cont.label = 1;
            if (producer.send(value, cont) == SuspendState.COROUTINE_SUSPENDED) {
                return SuspendState.COROUTINE_SUSPENDED;
            }
        } else {
            // A failure from a suspended send is rethrown to the emitter's caller.
            Continuation.valueOf(cont.result);
        }
        return Done.INSTANCE;
    }

    private Object emitMapped(Object value, Continuation continuation) {
        MapEmitCont cont;
        if (continuation instanceof MapEmitCont && (((MapEmitCont) continuation).label & Integer.MIN_VALUE) != 0) {
            cont = (MapEmitCont) continuation;
            cont.label -= Integer.MIN_VALUE;
        } else {
            cont = new MapEmitCont(this, continuation);
        }
        if (cont.label == 0) {
            cont.label = 1;
            // transform runs only on first entry; a resume takes the else branch, so a value is
            // never mapped twice.
            if (downstream.emit(transform.apply(value), cont) == SuspendState.COROUTINE_SUSPENDED) {
                return SuspendState.COROUTINE_SUSPENDED;
            }
        } else {
            Continuation.valueOf(cont.result);
        }
        return Done.INSTANCE;
    }
}
