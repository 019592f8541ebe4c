// Stand-in for the Flutter engine's binary messenger (a host, not rebuilt). It hands a method call
// that the Dart side sends on a channel to the handler registered there and hands back its reply:
// a value, not-implemented, or an error when the handler throws, as the engine does.
package engine;

import java.util.HashMap;
import java.util.Map;

import messaging.RequestHandler;
import plugin.IniFile;
import plugin.ResponseSender;

public class Messenger {
    private final Map<String, RequestHandler> handlers = new HashMap<>();

    public void setMethodCallHandler(String channel, RequestHandler handler) {
        handlers.put(channel, handler);
    }

    /** The Dart side's invokeMethod: the reply reaches the given sender. */
    public void invokeMethod(String channel, String method, Object arguments, ResponseSender reply) {
        RequestHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
            return;
        }
        try {
            handler.handle(new IniFile(method, arguments), reply);
        } catch (RuntimeException e) {
            reply.error("error", e.getMessage(), null);
        }
    }

    public void clear() {
        handlers.clear();
    }
}
