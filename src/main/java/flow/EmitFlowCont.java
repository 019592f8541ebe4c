package flow;

import continuation.BaseContinuationImpl;
import coroutine.Continuation;

/**
 * Saved state for CatchErrorsEmitter.emit. Resuming stores the value, sets the sign bit of label and
 * calls emit again with itself.
 */
public final class EmitFlowCont extends BaseContinuationImpl {
    public CatchErrorsEmitter L$0;
    public Object value;
    public Object result;
    public int label;
    public final CatchErrorsEmitter owner;

    public EmitFlowCont(CatchErrorsEmitter emitter, Continuation continuation) {
        super(continuation);
        this.owner = emitter;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.emit(null, this);
    }
}
