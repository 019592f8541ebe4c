/*
 * Wraps a SharedFlow and exposes it as a value flow that can be fused. collect and getValue
 * forward to the wrapped source, and createCollector passes this adapter, rather than the source,
 * to FlowOps.fuse with the given context, capacity and overflow policy.
 */
package flow;

import buffer.OverflowPolicy;
import coroutine.Continuation;
import coroutine.CoroutineContextHolder;
import fusion.FusibleFlow;

public final class FlowAdapter implements ValueFlow, Collector, FusibleFlow {

    public final ValueFlow source;

    public FlowAdapter(SharedFlow sharedFlow) {
        this.source = sharedFlow;
    }

    @Override
    public final Object collect(Emitter emitter, Continuation continuation) {
        return this.source.collect(emitter, continuation);
    }

    @Override
    public final Collector createCollector(CoroutineContextHolder context, int capacity, OverflowPolicy overflowPolicy) {
        return FlowOps.fuse(this, context, capacity, overflowPolicy);
    }

    @Override
    public final Object getValue() {
        return this.source.getValue();
    }
}
