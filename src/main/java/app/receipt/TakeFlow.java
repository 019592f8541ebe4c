package app.receipt;

import android.net.NetworkCapabilities;

import continuation.BaseContinuationImpl;
import core.Done;
import coroutine.Continuation;
import flow.Collector;
import flow.Emitter;
import flow.SourceCollectCont;
import fusion.FlowSlot;
import suspension.SuspendState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

/**
 * A flow of the first count (at least 1) values of its upstream. After the last one it stops
 * collecting the upstream, by an abort marked as its own, and ends normally: so a collection of a
 * state flow, which never returns, can end.
 */
public final class TakeFlow implements Collector {
    public final Collector upstream;
    public final int count;

    public TakeFlow(Collector upstream, int count) {
        this.upstream = upstream;
        this.count = count;
    }

    /**
     * The kinds of connection that a network offers, as the Dart side names them: "wifi", "ethernet",
     * "vpn", "mobile", "bluetooth", "other" for an internet link of another kind, or "none".
     */
    public static List<String> connectionTypes(NetworkCapabilities capabilities) {
        List<String> types = new ArrayList<>();
        if (capabilities == null || !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            types.add("none");
            return types;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) {
            types.add("wifi");
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            types.add("ethernet");
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
            types.add("vpn");
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            types.add("mobile");
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
            types.add("bluetooth");
        }
        if (types.isEmpty()) {
            types.add("other");
        }
        return types;
    }

    @Override
    public Object collect(Emitter emitter, Continuation continuation) {
        SourceCollectCont cont;
        if (continuation instanceof SourceCollectCont && (((SourceCollectCont) continuation).label & Integer.MIN_VALUE) != 0) {
            cont = (SourceCollectCont) continuation;
            cont.label -= Integer.MIN_VALUE;
        } else {
            cont = new SourceCollectCont(this, continuation);
        }
        try {
            if (cont.label == 0) {
                cont.slot = new FlowSlot();
                cont.label = 1;
                if (upstream.collect(new Counter(emitter, cont.slot), cont) == SuspendState.COROUTINE_SUSPENDED) {
                    return SuspendState.COROUTINE_SUSPENDED;
                }
            } else {
                Continuation.valueOf(cont.result);
            }
        } catch (Abort abort) {
            if (abort.owner != cont.slot) {
                throw abort;
            }
        }
        return Done.INSTANCE;
    }

    /**
     * Ends the collection of the take that owns it.
     */
    static final class Abort extends CancellationException {
        final FlowSlot owner;

        Abort(FlowSlot owner) {
            super("Flow was aborted, no more elements needed");
            this.owner = owner;
        }
    }

    /**
     * Hands the upstream's values on and counts them; once downstream has taken the last one, it
     * aborts.
     */
    private final class Counter implements Emitter {
        private final Emitter downstream;
        private final FlowSlot owner;
        private int consumed;

        Counter(Emitter downstream, FlowSlot owner) {
            this.downstream = downstream;
            this.owner = owner;
        }

        @Override
        public Object emit(Object value, Continuation continuation) {
            if (++consumed < count) {
                return downstream.emit(value, continuation);
            }
            BaseContinuationImpl abortAfter = new BaseContinuationImpl(continuation) {
                @Override
                public Object invokeSuspend(Object result) {
                    Continuation.valueOf(result);
                    throw new Abort(owner);
                }
            };
            if (downstream.emit(value, abortAfter) == SuspendState.COROUTINE_SUSPENDED) {
                return SuspendState.COROUTINE_SUSPENDED;
            }
            throw new Abort(owner);
        }
    }
}
