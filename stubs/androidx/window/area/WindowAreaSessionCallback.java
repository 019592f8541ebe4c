// Stand-in for androidx.window's WindowAreaSessionCallback (Google Maven only, not served): told when a
// session on a window area ends, with the reason or null when it ended normally.
package androidx.window.area;

public interface WindowAreaSessionCallback {
    void onSessionEnded(Throwable reason);
}
