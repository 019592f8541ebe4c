// Stand-in for the Flutter engine (a host, not rebuilt): it holds the Dart executor, whose binary
// messenger carries method calls between the Dart side and the channels registered on it.
package app.receipt;

import w0.b;

public class Config {
    public final b c = new b();

    public void destroy() {
        c.i.clear();
    }
}
