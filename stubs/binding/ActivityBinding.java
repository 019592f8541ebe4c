// Stand-in for the Flutter embedding's ActivityPluginBinding (a host, not rebuilt): the activity that
// the engine's plugins are attached to; only its type is used.
package binding;

public interface ActivityBinding {
}
