// Stand-in for the Flutter embedding's MethodChannel.Result (a host, not rebuilt): the reply to one
// method call.
package plugin;

public interface ResponseSender {
    void send(Object result);

    void notImplemented();

    void error(String code, String message, Object details);
}
