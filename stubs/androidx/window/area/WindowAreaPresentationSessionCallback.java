// Stand-in for androidx.window's WindowAreaPresentationSessionCallback (Google Maven only, not served):
// told when a presentation on a window area ends, with the reason or null when it ended normally.
package androidx.window.area;

public interface WindowAreaPresentationSessionCallback {
    void onSessionEnded(Throwable reason);
}
