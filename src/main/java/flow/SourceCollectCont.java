package flow;

import continuation.BaseContinuationImpl;
import coroutine.Continuation;
import fusion.FlowSlot;
import app.receipt.TakeFlow;

/**
 * Saved state for TakeFlow.collect. On resume it keeps the value, flags the sign bit of
 * label and calls collect again with itself.
 */
public final class SourceCollectCont extends BaseContinuationImpl {
    public FlowSlot slot;
    public Object result;
    public int label;
    public final TakeFlow owner;

    public SourceCollectCont(TakeFlow source, Continuation continuation) {
        super(continuation);
        this.owner = source;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting only the sign bit leaves the other bits of label unchanged.
        this.label |= Integer.MIN_VALUE;
        return this.owner.collect(null, this);
    }
}
