// Stand-in for the Flutter engine's Dart executor (a host, not rebuilt): field i is its messenger.
package w0;

import engine.Messenger;

public class b {
    public final Messenger i = new Messenger();
}
