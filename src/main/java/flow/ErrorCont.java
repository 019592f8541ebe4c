/*
 * Saved suspension state for FlowOps.catchErrors, which also holds a downstream error. Resuming
 * stores the result, sets label's sign bit and re-enters catchErrors.
 */
package flow;

import continuation.BaseContinuationImpl;
import coroutine.Continuation;

public final class ErrorCont extends BaseContinuationImpl {
    public Throwable downstreamError;
    public Object result;
    public int label;

    public ErrorCont(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return FlowOps.catchErrors(null, null, null, this);
    }
}
