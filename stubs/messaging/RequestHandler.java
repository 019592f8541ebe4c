// Stand-in for the Flutter embedding's MethodCallHandler (a host, not rebuilt).
package messaging;

import plugin.IniFile;
import plugin.ResponseSender;

public interface RequestHandler {
    void handle(IniFile call, ResponseSender result);
}
