// Stand-in for the Flutter embedding's FlutterMutatorView (a host, not rebuilt): the frame that holds a
// platform view inside the Flutter UI.
package io.flutter.embedding.engine.mutatorsstack;

import android.content.Context;
import android.widget.FrameLayout;

public class FlutterMutatorView extends FrameLayout {
    public FlutterMutatorView(Context context) {
        super(context);
    }
}
