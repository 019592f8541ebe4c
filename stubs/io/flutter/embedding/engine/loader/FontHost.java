// Stand-in for the Flutter loader's start-up task (a host, not rebuilt): its loader holds the engine's
// native interface, which warms up the default font manager before the first frame needs it.
package io.flutter.embedding.engine.loader;

import android.graphics.Typeface;

public class FontHost {
    public final Loader loader = new Loader();

    public static class Loader {
        public final FlutterJNI flutterJNI = new FlutterJNI();
    }

    public static class FlutterJNI {
        public Typeface defaultFont;

        public void prefetchDefaultFontManager() {
            defaultFont = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        }
    }
}
