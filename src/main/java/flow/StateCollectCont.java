/*
 * Saved suspension state for FlowOps.emitAllFromChannel. It keeps the emitter, channel, iterator
 * and consume flag across suspensions.
 */
package flow;

import buffer.ChannelBuffer;
import buffer.ChannelSource;
import continuation.BaseContinuationImpl;
import coroutine.Continuation;

public final class StateCollectCont extends BaseContinuationImpl {
    public Emitter emitter;
    public ChannelSource channel;
    public ChannelBuffer iterator;
    public boolean consume;
    public Object result;
    public int label;

    public StateCollectCont(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // The null and false arguments are only placeholders, because the re-entered call reads
        // its real state from these fields.
        return FlowOps.emitAllFromChannel(null, null, false, this);
    }
}
