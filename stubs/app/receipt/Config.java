// Stand-in for the Flutter engine (a host, not rebuilt): it holds the Dart executor, whose binary
// messenger carries method calls between the Dart side and the channels registered on it, the
// platform-view controllers, the restoration data, the engine's lifecycle listeners and the activity
// that its plugins are attached to.
package app.receipt;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;

import io.flutter.plugin.platform.g;
import io.flutter.plugin.platform.h_2;

import java.util.ArrayList;
import java.util.HashSet;

import plugin.ActivityResultHandler;
import w0.b;

public class Config {
    public final b c = new b();
    public final HashSet<CleanupCallback> cleanupCallbacks = new HashSet<>();
    public final h_2 primaryViewHost = new h_2();
    public final g secondaryViewHost = new g();
    public final StateHolder stateHolder = new StateHolder();
    /** The engine's own listener, which clears its listeners, platform views and restoration data. */
    private final CleanupCallback engineListener = new ViewCleanupListener(this);
    public ActivityPluginState activityBinding;

    /** The restoration data that the Dart side saved. */
    public static class StateHolder {
        public byte[] value;
    }

    public void attachToActivity(Activity activity, Lifecycle lifecycle) {
        activityBinding = new ActivityPluginState(activity, lifecycle);
    }

    /** Hands an activity result to every listener of the attached activity; true when one consumed it. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean consumed = false;
        for (Object listener : new ArrayList<Object>(activityBinding.activityResultListeners)) {
            consumed = ((ActivityResultHandler) listener).handleActivityResult(requestCode, resultCode, data) || consumed;
        }
        return consumed;
    }

    public void destroy() {
        for (CleanupCallback callback : new ArrayList<>(cleanupCallbacks)) {
            callback.onDestroy();
        }
        engineListener.cleanup();
        activityBinding = null;
        c.i.clear();
    }
}
