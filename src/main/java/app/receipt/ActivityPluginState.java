/*
 * Holds an Activity and five listener sets, each created empty in the constructor and exposed as a
 * public final field so callers add and remove listeners on it directly.
 */
package app.receipt;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;

import binding.ActivityBinding;

import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference;

import java.util.HashSet;

public final class ActivityPluginState implements ActivityBinding {
    public final HashSet activityResultListeners = new HashSet();
    public final HashSet requestPermissionsListeners = new HashSet();
    public final HashSet newIntentListeners = new HashSet();
    public final HashSet userLeaveHintListeners = new HashSet();
    public final HashSet saveInstanceStateListeners;
    public final Activity activity;

    public ActivityPluginState(Activity activity, Lifecycle lifecycle) {
        new HashSet();
        this.saveInstanceStateListeners = new HashSet();
        this.activity = activity;
        new HiddenLifecycleReference(lifecycle);
    }
}
