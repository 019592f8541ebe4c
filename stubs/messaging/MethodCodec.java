// Stand-in for the Flutter embedding's StandardMethodCodec (a host, not rebuilt): the stand-in messenger
// hands values over as they are, so the codec is only named.
package messaging;

public final class MethodCodec {
    public static final MethodCodec INSTANCE = new MethodCodec();

    private MethodCodec() {
    }
}
