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
    public Collector L$0;
    public Emitter L$1;
    public FlowSlot L$2;
    public final Collector this$0;

    public StateFlowCont(Collector flow, Continuation continuation) {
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
