// Stand-in for the Flutter embedding's MethodChannel (a host, not rebuilt): it registers a method
// call handler under its name on the messenger.
package plugin;

import engine.Messenger;
import messaging.RequestHandler;

public class MethodChannel {
    private final Messenger messenger;
    private final String name;

    public MethodChannel(Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setHandler(RequestHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }
}
