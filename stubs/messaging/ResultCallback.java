// Stand-in for the Flutter embedding's EventChannel event sink (a host, not rebuilt). registration
// holds the channel's active sink (an AtomicReference) and the route (dispatcher, channel, codec);
// an event goes out only while this sink is the active one and has not ended.
package messaging;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import plugin.Triple;

public class ResultCallback {
    public final Triple registration;
    public final AtomicBoolean ended = new AtomicBoolean();

    public ResultCallback(Triple registration) {
        this.registration = registration;
    }

    public void success(Object event) {
        if (!ended.get() && ((AtomicReference<?>) registration.second).get() == this) {
            Triple route = (Triple) registration.third;
            ((Dispatcher) route.first).send((String) route.second, ((ResultCodec) route.third).encodeSuccess(event));
        }
    }
}
