package flow;

import continuation.BaseContinuationImpl;
import coroutine.Continuation;

/**
 * Saved state for Sink.emit. Resuming stores the value and calls emit again with itself and a null
 * value.
 */
public final class EmitCont extends BaseContinuationImpl {
    public Object result;
    public int label;
    public final Sink this$0;

    public EmitCont(Sink sink, Continuation continuation) {
        super(continuation);
        this.this$0 = sink;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.emit(null, this);
    }
}
