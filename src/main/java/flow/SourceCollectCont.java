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
    public FlowSlot L$0;
    public Object result;
    public int label;
    public final TakeFlow this$0;

    public SourceCollectCont(TakeFlow source, Continuation continuation) {
        super(continuation);
        this.this$0 = source;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting only the sign bit leaves the other bits of label unchanged.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.collect(null, this);
    }
}
