package flow;

import buffer.ChannelBuffer;
import buffer.ChannelSource;
import continuation.BaseContinuationImpl;
import coroutine.Continuation;

/**
 * Saved state for the static FlowOps.emitAllFromChannel, so there is no owner. Resuming calls it
 * with null arguments and false.
 */
public final class StateCollectCont extends BaseContinuationImpl {
    public Emitter L$0;
    public ChannelSource L$1;
    public ChannelBuffer L$2;
    public boolean Z$0;
    public Object result;
    public int label;

    public StateCollectCont(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return FlowOps.emitAllFromChannel(null, null, false, this);
    }
}
