package flow;

import continuation.BaseContinuationImpl;
import coroutine.Continuation;

/**
 * Saved state for a flow's collect (Chain's) that also keeps a Sink. Resuming saves the value and calls
 * collect again with itself.
 */
public final class SourceCont extends BaseContinuationImpl {
    public Object result;
    public int label;
    public Sink $this_conflate;
    public final Collector owner;

    public SourceCont(Collector flow, Continuation continuation) {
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
