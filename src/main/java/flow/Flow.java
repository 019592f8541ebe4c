/*
 * Emits each element of an Iterable, in order, into the emitter, saving its place in a CollectCont
 * so that an emit that suspends resumes at the next element.
 */
package flow;

import core.Done;
import coroutine.Continuation;
import suspension.SuspendState;

import java.util.Iterator;

/**
 * A cold flow of the given values: each collect emits them in order.
 */
public final class Flow implements Collector {
    public final Iterable values;

    public Flow(Iterable values) {
        this.values = values;
    }

    @Override
    public Object collect(Emitter emitter, Continuation continuation) {
        CollectCont cont;
        // A CollectCont whose label has the top bit set is this call resuming: label 1|MIN_VALUE
        // becomes 1.
        if (continuation instanceof CollectCont && (((CollectCont) continuation).label & Integer.MIN_VALUE) != 0) {
            cont = (CollectCont) continuation;
            cont.label -= Integer.MIN_VALUE;
        } else {
            cont = new CollectCont(this, continuation);
        }
        if (cont.label == 0) {
            cont.iterator = values.iterator();
            cont.emitter = emitter;
        } else {
            // Resumed after a suspended emit: a failed emit is rethrown here; otherwise the saved
            // iterator goes on.
            Continuation.valueOf(cont.result);
        }
        Iterator iterator = (Iterator) cont.iterator;
        while (iterator.hasNext()) {
            cont.label = 1;
            if (cont.emitter.emit(iterator.next(), cont) == SuspendState.COROUTINE_SUSPENDED) {
                return SuspendState.COROUTINE_SUSPENDED;
            }
        }
        return Done.INSTANCE;
    }
}
