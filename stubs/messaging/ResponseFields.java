// Stand-in for the Flutter embedding's handling of a binary message that gets no answer (a host, not
// rebuilt): the message is read to its end and dropped.
package messaging;

import java.nio.ByteBuffer;

public final class ResponseFields {
    private ResponseFields() {
    }

    public static void handle(ByteBuffer message) {
        if (message != null) {
            message.position(message.limit());
        }
    }
}
