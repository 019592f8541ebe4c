package fusion;

import buffer.OverflowPolicy;
import coroutine.CoroutineContextHolder;
import flow.Collector;

/**
 * A flow that takes a buffer request (capacity and overflow policy) into itself.
 */
public interface FusibleFlow {
    Collector createCollector(CoroutineContextHolder context, int capacity, OverflowPolicy overflowPolicy);
}
