package flow;

import continuation.BaseContinuationImpl;
import coroutine.Continuation;
import job.JobHandle;
import suspension.SuspendState;

/**
 * Saved state for SourceShare.collect.
 */
public final class ShareCont extends BaseContinuationImpl {
    public SourceShare L$0;
    public Emitter L$1;
    public SharedRefHolder L$2;
    public JobHandle job;
    public Object value;
    public Object result;
    public int label;
    public final SourceShare this$0;

    public ShareCont(SourceShare sourceShare, Continuation continuation) {
        super(continuation);
        this.this$0 = sourceShare;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        int flags = this.label | Integer.MIN_VALUE;
        this.label = flags;
        // The return value of collect is ignored. This method always reports COROUTINE_SUSPENDED,
        // even when collect finished without suspending.
        this.this$0.collect(null, this);
        return SuspendState.COROUTINE_SUSPENDED;
    }
}
