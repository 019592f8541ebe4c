/*
 * Saved suspension state for Chain.collectInto. On resume it stores the result, sets the sign bit
 * of label and re-enters collectInto with itself.
 */
package flow;

import buffer.ProducerHandle;
import continuation.BaseContinuationImpl;

public final class ChainedCollectCont extends BaseContinuationImpl {
    public ProducerHandle producer;
    public Object result;
    public int label;
    public final Chain owner;

    public ChainedCollectCont(Chain chain, BaseContinuationImpl continuation) {
        super(continuation);
        this.owner = chain;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // OR-ing in the sign bit leaves the lower bits unchanged, so any state number kept there
        // survives the re-entry.
        this.label |= Integer.MIN_VALUE;
        return this.owner.collectInto(null, this);
    }
}
