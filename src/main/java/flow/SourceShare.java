package flow;

import core.Done;
import coroutine.Continuation;
import suspension.SuspendState;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A state flow: it holds one value. A collector sees the current value, then each change; an equal
 * value is no change, and values set while the collector is busy come to it as the latest one. Its
 * collect never returns normally: a collection ends only by an exception.
 */
public final class SourceShare implements SharedFlow {
    /** In a slot: a change the collector has not looked at yet. */
    private static final Object PENDING = new Object();
    /** What a collector has emitted before its first value. */
    private static final Object NONE = new Object();

    private final AtomicReference<Object> state;
    private final List<SharedRefHolder> slots = new CopyOnWriteArrayList<>();

    public SourceShare(Object value) {
        this.state = new AtomicReference<>(value);
    }

    @Override
    public Object getValue() {
        return state.get();
    }

    /**
     * Sets the value; it never suspends. Collectors that wait for a change go on, in place.
     */
    @Override
    public Object emit(Object value, Continuation continuation) {
        if (!Objects.equals(state.getAndSet(value), value)) {
            for (SharedRefHolder slot : slots) {
                makePending(slot);
            }
        }
        return Done.INSTANCE;
    }

    /**
     * Gives the collector a slot and runs the collection loop in it (saved in a ShareCont); the
     * slot is freed when the loop ends.
     */
    @Override
    public Object collect(Emitter emitter, Continuation continuation) {
        if (continuation instanceof ShareCont && (((ShareCont) continuation).label & Integer.MIN_VALUE) != 0) {
            ShareCont loop = (ShareCont) continuation;
            loop.label -= Integer.MIN_VALUE;
            return loop(loop);
        }
        StateFlowCont cont;
        if (continuation instanceof StateFlowCont && (((StateFlowCont) continuation).label & Integer.MIN_VALUE) != 0) {
            cont = (StateFlowCont) continuation;
            cont.label -= Integer.MIN_VALUE;
        } else {
            cont = new StateFlowCont(this, continuation);
        }
        if (cont.label == 0) {
            SharedRefHolder slot = new SharedRefHolder();
            slots.add(slot);
            cont.flow = this;
            cont.emitter = emitter;
            cont.slot = slot;
            cont.label = 1;
            ShareCont loop = new ShareCont(this, cont);
            loop.flow = this;
            loop.emitter = emitter;
            loop.slot = slot;
            loop.value = NONE;
            try {
                return loop(loop);
            } catch (Throwable e) {
                slots.remove(slot);
                throw e;
            }
        }
        // The loop has ended, which it does only by an exception.
        slots.remove(cont.slot);
        return Continuation.valueOf(cont.result);
    }

    private Object loop(ShareCont cont) {
        SharedRefHolder slot = cont.slot;
        boolean emitted = cont.label == 1;
        if (cont.label != 0) {
            Continuation.valueOf(cont.result);
        }
        while (true) {
            if (!emitted) {
                Object value = state.get();
                if (!Objects.equals(cont.value, value)) {
                    cont.value = value;
                    cont.label = 1;
                    if (cont.emitter.emit(value, cont) == SuspendState.COROUTINE_SUSPENDED) {
                        return SuspendState.COROUTINE_SUSPENDED;
                    }
                }
            }
            emitted = false;
            // No change since the last look: wait for one, unless it comes in meanwhile.
            if (slot.ref.getAndSet(null) != PENDING) {
                cont.label = 2;
                if (slot.ref.compareAndSet(null, cont)) {
                    return SuspendState.COROUTINE_SUSPENDED;
                }
                slot.ref.set(null);
            }
        }
    }

    /**
     * Tells a slot about a change: a collector waiting in it is resumed, any other finds it
     * pending at its next look.
     */
    private static void makePending(SharedRefHolder slot) {
        while (true) {
            Object current = slot.ref.get();
            if (current == PENDING) {
                return;
            }
            if (current == null) {
                if (slot.ref.compareAndSet(null, PENDING)) {
                    return;
                }
            } else if (slot.ref.compareAndSet(current, null)) {
                ((Continuation) current).resumeWith(Done.INSTANCE);
                return;
            }
        }
    }
}
