// Stand-in for the Flutter embedding's BinaryMessenger send side (a host, not rebuilt).
package messaging;

import java.nio.ByteBuffer;

public interface Dispatcher {
    void send(String channel, ByteBuffer message);
}
