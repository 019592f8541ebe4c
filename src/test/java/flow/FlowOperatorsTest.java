/*
 * Exercises flow operators built on continuation passing. A collector hands each value to an
 * emitter, which either returns Done.INSTANCE to go on at once or returns COROUTINE_SUSPENDED
 * after keeping the continuation; the test later resumes that continuation by hand. The tests
 * cover a Chain that moves values through a channel with a set capacity and overflow policy. They
 * also cover catchErrors, which must hand only upstream failures to its handler and pass
 * downstream ones on, even when they surface after a suspension.
 */
package flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import buffer.OverflowPolicy;
import core.Done;
import coroutine.Continuation;
import suspension.SuspendState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class FlowOperatorsTest {

    /**
     * Never suspends, so a flow collected with it can run to the end inside the first collect
     * call.
     */
    private static Emitter record(List<Object> seen) {
        return (value, continuation) -> {
            seen.add(value);
            return Done.INSTANCE;
        };
    }

    private static List<Object> collect(Collector flow) {
        List<Object> seen = new ArrayList<>();
        // A null continuation is enough here because with a recording emitter nothing suspends or
        // is resumed; Done shows the whole flow finished synchronously.
        assertSame(Done.INSTANCE, flow.collect(record(seen), null));
        return seen;
    }

    @Test
    public void chainedFlowEmitsMappedValuesThroughItsChannel() {
        List<Object> seen = new ArrayList<>();
        Collector chain = new Chain(new Flow(Arrays.asList(1, 2, 3)), 0, OverflowPolicy.SUSPEND);

        Object result = chain.collect(new Sink(record(seen), value -> (Integer) value * 10), null);

        assertSame(Done.INSTANCE, result);
        assertEquals(Arrays.asList(10, 20, 30), seen);
    }

    @Test
    public void fullChannelDropsByItsPolicy() {
        List<Integer> values = Arrays.asList(1, 2, 3, 4);
        assertEquals(Arrays.asList(1, 2, 3, 4), collect(new Chain(new Flow(values), 1, OverflowPolicy.SUSPEND)));
        // Only 4 survives, so the producer pushed all four values into the one-slot channel before
        // the consumer read any, each new value evicting the one before. With SUSPEND the producer
        // waits instead and nothing is lost.
        assertEquals(Arrays.asList(4), collect(new Chain(new Flow(values), 1, OverflowPolicy.DROP_OLDEST)));
    }

    @Test
    public void catchHandsUpstreamErrorToHandlerAndRethrowsDownstreamError() {
        IllegalStateException boom = new IllegalStateException("boom");
        List<Object> errors = new ArrayList<>();
        Collector failing = (emitter, continuation) -> {
            throw boom;
        };

        // The upstream throws at once; the handler gets the throwable and the operator itself
        // completes normally.
        assertSame(Done.INSTANCE, FlowOps.catchErrors(failing, record(new ArrayList<>()), record(errors), null));
        assertEquals(Arrays.asList(boom), errors);

        errors.clear();
        // Here the throw comes from the downstream collector, so it escapes unchanged and the
        // handler is not called.
        Throwable thrown = assertThrows(Throwable.class, () -> FlowOps.catchErrors(
                new Flow(Collections.singletonList(1)), new ThrowingCollector(boom), record(errors), null));
        assertSame(boom, thrown);
        assertTrue(errors.isEmpty());
    }

    @Test
    public void catchTellsErrorsApartAfterASuspension() {
        IllegalStateException boom = new IllegalStateException("boom");
        List<Continuation> parked = new ArrayList<>();
        Emitter slow = (value, continuation) -> {
            parked.add(continuation);
            return SuspendState.COROUTINE_SUSPENDED;
        };
        List<Object> errors = new ArrayList<>();
        List<Object> ends = new ArrayList<>();

        // Downstream fails once resumed: not caught.
        FlowOps.catchErrors(new Flow(Collections.singletonList(1)), slow, record(errors), ends::add);
        // Resuming the parked emit with a failure makes the downstream fail after the suspension;
        // that failure must not reach the handler.
        parked.get(0).resumeWith(Continuation.failure(boom));
        assertTrue(errors.isEmpty());
        // The failure reaches the end continuation as its result, and valueOf rethrows it.
        assertThrows(IllegalStateException.class, () -> Continuation.valueOf(ends.get(0)));

        // The upstream fails after downstream took its value: caught.
        Iterable<Object> failsAfterOne = () -> new Iterator<Object>() {
            private boolean given;

            @Override
            public boolean hasNext() {
                if (given) {
                    // Throwing from hasNext after the first value makes the upstream fail only
                    // when collection goes on after the resumed emit.
                    throw boom;
                }
                return true;
            }

            @Override
            public Object next() {
                given = true;
                return 1;
            }
        };
        ends.clear();
        FlowOps.catchErrors(new Flow(failsAfterOne), slow, record(errors), ends::add);
        // Index 1, because the first scenario already parked a continuation at index 0.
        parked.get(1).resumeWith(Done.INSTANCE);
        assertEquals(Arrays.asList(boom), errors);
        assertEquals(Arrays.asList(Done.INSTANCE), ends);
    }
}
