// Stand-in for the Flutter embedding's platform-views controller (a host, not rebuilt): the Android
// views shown inside the Flutter UI by id (o), its channel handler that disposes one (y.s), and the end
// of a frame (d), which shows the views that the frame drew and hides the others.
package io.flutter.plugin.platform;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

public class h_2 {
    public final SparseArray<View> o = new SparseArray<>();
    /** Ids of the views that the current frame drew. */
    public final Set<Integer> frameViewIds = new HashSet<>();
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

    /** Ends the frame. The stand-in draws no surface, so how the frame was drawn changes nothing. */
    public void d(boolean usingImageReaders) {
        for (int i = 0; i < o.size(); i++) {
            o.valueAt(i).setVisibility(frameViewIds.contains(o.keyAt(i)) ? View.VISIBLE : View.GONE);
        }
        frameViewIds.clear();
    }
}
