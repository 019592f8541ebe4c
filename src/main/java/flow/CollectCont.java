package flow;

import continuation.BaseContinuationImpl;
import coroutine.Continuation;

/**
 * Saved state for Flow.collect. Resuming stores the value, sets the sign bit of label and calls
 * collect again with itself.
 */
public final class CollectCont extends BaseContinuationImpl {
    public Object result;
    public int label;
    public Object L$0;
    public Emitter L$1;
    public final Flow this$0;

    public CollectCont(Flow flow, Continuation continuation) {
        super(continuation);
        this.this$0 = flow;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.collect(null, this);
    }
}
