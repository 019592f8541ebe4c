/*
 * Saved suspension state for SourceShare.collect, holding the flow, emitter, slot, job and value
 * across suspensions. On resume it stores the result, sets the sign bit of label and re-enters
 * collect.
 */
package flow;

import continuation.BaseContinuationImpl;
import coroutine.Continuation;
import job.JobHandle;
import suspension.SuspendState;

public final class ShareCont extends BaseContinuationImpl {
    public SourceShare flow;
    public Emitter emitter;
    public SharedRefHolder slot;
    public JobHandle job;
    public Object value;
    public Object result;
    public int label;
    public final SourceShare owner;

    public ShareCont(SourceShare sourceShare, Continuation continuation) {
        super(continuation);
        this.owner = sourceShare;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // The return value of collect is ignored, and this method always reports
        // COROUTINE_SUSPENDED.
        this.owner.collect(null, this);
        return SuspendState.COROUTINE_SUSPENDED;
    }
}
