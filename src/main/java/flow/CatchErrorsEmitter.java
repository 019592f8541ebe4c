package flow;

import core.Done;
import coroutine.Continuation;
import suspension.SuspendState;

/**
 * What FlowOps.catchErrors has the upstream emit into: it hands each value on to downstream, and
 * an exception that downstream throws it notes in the catching call's saved state, so that the
 * exception is not taken for the upstream's own.
 */
public final class CatchErrorsEmitter implements Emitter {
    public final Emitter downstream;
    public final ErrorCont catcher;

    public CatchErrorsEmitter(Emitter downstream, ErrorCont catcher) {
        this.downstream = downstream;
        this.catcher = catcher;
    }

    @Override
    public Object emit(Object value, Continuation continuation) {
        EmitFlowCont cont;
        if (continuation instanceof EmitFlowCont && (((EmitFlowCont) continuation).label & Integer.MIN_VALUE) != 0) {
            cont = (EmitFlowCont) continuation;
            cont.label -= Integer.MIN_VALUE;
        } else {
            cont = new EmitFlowCont(this, continuation);
        }
        try {
            if (cont.label == 0) {
                cont.label = 1;
                if (downstream.emit(value, cont) == SuspendState.COROUTINE_SUSPENDED) {
                    return SuspendState.COROUTINE_SUSPENDED;
                }
            } else {
                Continuation.valueOf(cont.result);
            }
        } catch (Throwable e) {
            catcher.downstreamError = e;
            throw e;
        }
        return Done.INSTANCE;
    }
}
