// Stand-in for the Flutter embedding's platform-views controller (a host, not rebuilt): the Android
// views shown inside the Flutter UI by id (o), its channel handler that disposes one (y.s), and the end
// of a frame (d).
package io.flutter.plugin.platform;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public class h_2 {
    public final SparseArray<View> o = new SparseArray<>();
    public final Handler y = new Handler();

    public class Handler {
        /** Disposes the view: it leaves the controller and its parent. */
        public void s(int viewId) {
            View view = o.get(viewId);
            o.remove(viewId);
            if (view != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    /** Ends the frame. The stand-in draws no surface and no overlay, so there is nothing to show or hide. */
    public void d(boolean usingImageReaders) {
    }
}
