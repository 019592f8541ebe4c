// Stand-in for the Flutter embedding's StandardMessageCodec output stream (a host, not rebuilt): the
// bytes of one encoded message.
package codec;

import java.io.ByteArrayOutputStream;

public class ResponseData extends ByteArrayOutputStream {
}
