/*
 * Saved suspension state for Flow.collect, which also keeps an iterator and an emitter. Resuming
 * stores the result, flags label's sign bit and calls collect again.
 */
package flow;

import continuation.BaseContinuationImpl;
import coroutine.Continuation;

public final class CollectCont extends BaseContinuationImpl {
    public Object result;
    public int label;
    public Object iterator;
    public Emitter emitter;
    public final Flow owner;

    public CollectCont(Flow flow, Continuation continuation) {
        super(continuation);
        this.owner = flow;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.collect(null, this);
    }
}
