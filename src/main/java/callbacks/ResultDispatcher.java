/*
 * Delivers one deferred result when run, choosing the target and payload by kind. Kind 0 passes
 * key and value to onFail of a CurrentStepCallback. Kind 1 sends an error event through the
 * discovery listener's registered channel. Any other kind sends the listener a success map holding
 * the id and an optional service map.
 */
package callbacks;

import com.pax.posproto.aidl.poslink.callback.step.CurrentStepCallback;

import app.discovery.DiscoveryService;
import discovery.ServiceInfo;
import messaging.Dispatcher;
import messaging.ResultCallback;
import messaging.ResultCodec;
import plugin.Triple;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

public final class ResultDispatcher implements Runnable {

    public final int kind;
    public final Object target;
    public final String key;
    public final Object value;

    public ResultDispatcher(Object target, String key, Object value, int kind) {
        this.kind = kind;
        this.target = target;
        this.key = key;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((CurrentStepCallback) target).onFail(key, (String) value);
                return;
            case 1: {
                DiscoveryService discoveryService = (DiscoveryService) target;
                ResultCallback callback = discoveryService.listener;
                if (callback != null) {
                    // The event name is the service type with "Error" appended; for example, type
                    // "scan" gives "scanError".
                    String eventName = discoveryService.type.concat("Error");
                    Triple registration = callback.registration;
                    // only send while this callback is still the active one
                    if (!callback.ended.get() && ((AtomicReference) registration.second).get() == callback) {
                        Triple channel = (Triple) registration.third;
                        ((Dispatcher) channel.first).send((String) channel.second, ((ResultCodec) channel.third).encodeError(eventName, key, value));
                    }
                }
                return;
            }
            default: {
                DiscoveryService discoveryService = (DiscoveryService) target;
                ServiceInfo serviceInfo = (ServiceInfo) value;
                ResultCallback callback = discoveryService.listener;
                if (callback != null) {
                    HashMap event = new HashMap<>();
                    event.put("id", key);
                    // A null value leaves out the "service" entry, so the map holds only "id".
                    if (serviceInfo != null) {
                        event.put("service", serviceInfo.toMap("service."));
                    }
                    callback.success(event);
                }
                return;
            }
        }
    }
}
