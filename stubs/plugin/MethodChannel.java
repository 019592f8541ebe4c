// Stand-in for the Flutter embedding's MethodChannel (a host, not rebuilt): it registers a method
// call handler under its name on the messenger.
package plugin;

import android.util.Log;

import java.util.Locale;

import engine.Messenger;
import messaging.MethodCodec;
import messaging.RequestHandler;

public class MethodChannel {
    private final Messenger messenger;
    private final String name;

    public MethodChannel(Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** The codec and task queue change nothing here: the stand-in messenger hands values over as they are. */
    public MethodChannel(Messenger messenger, String name, MethodCodec codec, Object taskQueue) {
        this(messenger, name);
    }

    /** Debug log of a library lookup (the form a native-library loader's logger takes). */
    public void log(String format, Object... args) {
        Log.d(name, String.format(Locale.ROOT, format, args));
    }

    public void setHandler(RequestHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }
}
