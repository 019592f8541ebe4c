// Stand-in for the Flutter embedding's BinaryMessageHandler (a host, not rebuilt).
package messaging;

import java.nio.ByteBuffer;

import engine.ReplyCallback;

public interface MessageHandler {
    void onMessage(ByteBuffer message, ReplyCallback reply);
}
