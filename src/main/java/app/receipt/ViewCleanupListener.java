/*
 * Tears down a Config on cleanup: it runs each registered CleanupCallback, empties the sparse
 * arrays of both view hosts one key at a time, then clears the state holder's value; onDestroy
 * does nothing.
 */
package app.receipt;

import android.util.SparseArray;

import java.util.HashSet;

public final class ViewCleanupListener implements CleanupCallback {
    public final Config host;

    public ViewCleanupListener(Config config) {
        this.host = config;
    }

    @Override
    public final void onDestroy() {
    }

    @Override
    public final void cleanup() {
        Config config = this.host;
        for (CleanupCallback callback : (HashSet<CleanupCallback>) config.cleanupCallbacks) {
            callback.cleanup();
        }
        io.flutter.plugin.platform.h_2 viewHost = config.primaryViewHost;
        SparseArray views = viewHost.o;
        // Each pass passes the lowest remaining key to the host's member; the loop ends only when
        // that call removes the key from the array.
        while (views.size() > 0) {
            viewHost.y.s(views.keyAt(0));
        }
        io.flutter.plugin.platform.g secondaryHost = config.secondaryViewHost;
        SparseArray secondaryViews = secondaryHost.k;
        while (secondaryViews.size() > 0) {
            secondaryHost.r.j(secondaryViews.keyAt(0));
        }
        config.stateHolder.value = null;
    }
}
