// Stand-in for a network service discovery plugin's discovery session (a Flutter plugin host): the
// service type it looks for and the event sink that its results go to.
package app.discovery;

import messaging.ResultCallback;

public class DiscoveryService {
    public final String type;
    public ResultCallback listener;

    public DiscoveryService(String type) {
        this.type = type;
    }
}
