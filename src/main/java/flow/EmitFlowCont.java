package flow;

import continuation.BaseContinuationImpl;
import coroutine.Continuation;

/**
 * Saved state for ResponseData.emit. Resuming stores the value, sets the sign bit of label and
 * calls emit again with itself.
 */
public final class EmitFlowCont extends BaseContinuationImpl {
    public ResponseData L$0;
    public Object value;
    public Object result;
    public int label;
    public final ResponseData this$0;

    public EmitFlowCont(ResponseData responseData, Continuation continuation) {
        super(continuation);
        this.this$0 = responseData;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.emit(null, this);
    }
}
