// Stand-in for androidx.window's ExtensionWindowBackendApi0 (Google Maven only, not served): a window
// without the extensions reports a layout with no display features (no fold, no hinge).
package androidx.window.layout.adapter.extensions;

import androidx.core.util.Consumer;

import java.util.Collections;

public class ExtensionWindowBackendApi0 {
    public static void a(Consumer callback) {
        callback.accept(Collections.emptyList());
    }
}
