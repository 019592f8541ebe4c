// Stand-in for the Flutter embedding's MethodCodec envelopes (a host, not rebuilt).
package messaging;

import java.nio.ByteBuffer;

public interface ResultCodec {
    ByteBuffer encodeSuccess(Object result);

    ByteBuffer encodeError(String code, String message, Object details);
}
