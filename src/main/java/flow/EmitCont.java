/*
 * Saved suspension state for Sink.emit. On resume it keeps the value, sets the sign bit of label
 * and calls emit again with itself.
 */
package flow;

import continuation.BaseContinuationImpl;
import coroutine.Continuation;

public final class EmitCont extends BaseContinuationImpl {
    public Object result;
    public int label;
    public final Sink owner;

    public EmitCont(Sink sink, Continuation continuation) {
        super(continuation);
        this.owner = sink;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.emit(null, this);
    }
}
