package flow;

import buffer.ProducerHandle;
import continuation.BaseContinuationImpl;

/**
 * Saved state for Chain.collectInto. Resuming stores the value, sets the sign bit of label and
 * calls collectInto again with itself.
 */
public final class ChainedCollectCont extends BaseContinuationImpl {
    public ProducerHandle L$0;
    public Object result;
    public int label;
    public final Chain this$0;

    public ChainedCollectCont(Chain chain, BaseContinuationImpl continuation) {
        super(continuation);
        this.this$0 = chain;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.collectInto(null, this);
    }
}
