/*
 * Saved suspension state for a Sink's emit, which also keeps the pending value. On resume it
 * stores the result, sets the sign bit of label and calls emit again.
 */
package flow;

import continuation.BaseContinuationImpl;
import coroutine.Continuation;

public final class MapEmitCont extends BaseContinuationImpl {
    public Sink L$0;
    public Object result;
    public int label;
    public Object value;
    public final Sink owner;

    public MapEmitCont(Sink sink, Continuation continuation) {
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
