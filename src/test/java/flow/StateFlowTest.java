/*
 * Checks a shared state holder and the read-only view over it. A collector first gets the current
 * value, then only changes, and a slow collector sees only the newest value once it resumes.
 * TakeFlow caps each collection so its end continuation can be checked. A buffered request on the
 * view must go through a Chain whose producer stops quietly once its consumer is gone.
 */
package flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.receipt.TakeFlow;
import buffer.OverflowPolicy;
import core.Done;
import coroutine.Continuation;
import suspension.SuspendState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StateFlowTest {

    private static Emitter record(List<Object> seen) {
        return (value, continuation) -> {
            seen.add(value);
            return Done.INSTANCE;
        };
    }

    @Test
    public void collectorSeesCurrentValueThenChangesThroughReadOnlyView() {
        SourceShare state = new SourceShare("a");
        FlowAdapter view = new FlowAdapter(state);
        List<Object> seen = new ArrayList<>();
        List<Object> ends = new ArrayList<>();

        Object result = new TakeFlow(view, 3).collect(record(seen), ends::add);

        // After the current value the collection has to wait for changes, so it returns the
        // suspension marker.
        assertSame(SuspendState.COROUTINE_SUSPENDED, result);
        assertEquals(Arrays.asList("a"), seen);
        // Setting the value it already holds delivers nothing; only "b" is added to the list.
        state.emit("a", null);
        state.emit("b", null);
        assertEquals(Arrays.asList("a", "b"), seen);
        state.emit("c", null);
        assertEquals(Arrays.asList("a", "b", "c"), seen);
        // The third value fills the take of three, so the end continuation gets Done exactly once.
        assertEquals(Arrays.asList(Done.INSTANCE), ends);
        assertEquals("c", view.getValue());
        // A conflated request is met by the view itself.
        assertSame(view, view.createCollector(null, 0, OverflowPolicy.DROP_OLDEST));
    }

    @Test
    public void busyCollectorGetsOnlyTheLatestValue() {
        SourceShare state = new SourceShare(1);
        List<Object> seen = new ArrayList<>();
        List<Continuation> parked = new ArrayList<>();
        Emitter slow = (value, continuation) -> {
            seen.add(value);
            parked.add(continuation);
            return SuspendState.COROUTINE_SUSPENDED;
        };
        List<Object> ends = new ArrayList<>();
        new TakeFlow(state, 2).collect(slow, ends::add);

        state.emit(2, null);
        state.emit(3, null);
        // Values 2 and 3 were set while the emitter was parked; on resume it gets only 3, the
        // latest, and never 2.
        parked.get(0).resumeWith(Done.INSTANCE);
        assertEquals(Arrays.asList(1, 3), seen);
        // The second resume completes the take of two.
        parked.get(1).resumeWith(Done.INSTANCE);
        assertEquals(Arrays.asList(Done.INSTANCE), ends);
    }

    @Test
    public void bufferedRequestGoesThroughAChannelAndEndsItsProducer() {
        SourceShare state = new SourceShare("a");
        // A capacity of 2 with SUSPEND is not a conflated request, so the view hands back a
        // channel-backed collector instead of itself.
        Collector buffered = new FlowAdapter(state).createCollector(null, 2, OverflowPolicy.SUSPEND);
        assertTrue(buffered instanceof Chain);
        List<Object> seen = new ArrayList<>();
        List<Object> ends = new ArrayList<>();
        new TakeFlow(buffered, 2).collect(record(seen), ends::add);

        state.emit("b", null);
        assertEquals(Arrays.asList("a", "b"), seen);
        assertEquals(Arrays.asList(Done.INSTANCE), ends);
        // The producer still waits on the state flow: at the next change it finds its channel
        // cancelled and stops there, without failing the caller that set the value.
        state.emit("c", null);
        assertEquals(Arrays.asList("a", "b"), seen);
    }
}
