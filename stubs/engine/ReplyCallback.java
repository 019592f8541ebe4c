// Stand-in for the Flutter embedding's BinaryReply (a host, not rebuilt): only its type is used.
package engine;

public interface ReplyCallback {
}
