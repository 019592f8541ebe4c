package flow;

import continuation.BaseContinuationImpl;
import coroutine.Continuation;
import fusion.FlowSlot;

/**
 * Saved state for a flow's collect (SourceShare's, around its loop). Resuming stores the value,
 * sets the sign bit of label and calls collect again with itself.
 */
public final class StateFlowCont extends BaseContinuationImpl {
    public Object result;
    public int label;
    public Collector flow;
    public Emitter emitter;
    public FlowSlot slot;
    public final Collector owner;

    public StateFlowCont(Collector flow, Continuation continuation) {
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
