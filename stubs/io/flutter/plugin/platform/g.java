// Stand-in for the Flutter embedding's second platform-views controller (a host, not rebuilt): the
// Android views shown inside the Flutter UI by id (k), and its channel handler that disposes one (r.j).
package io.flutter.plugin.platform;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public class g {
    public final SparseArray<View> k = new SparseArray<>();
    public final Handler r = new Handler();

    public class Handler {
        /** Disposes the view: it leaves the controller and its parent. */
        public void j(int viewId) {
            View view = k.get(viewId);
            k.remove(viewId);
            if (view != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }
}
