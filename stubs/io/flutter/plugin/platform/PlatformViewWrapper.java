// Stand-in for the Flutter embedding's PlatformViewWrapper (a host, not rebuilt): the frame that holds a
// platform view drawn through a texture.
package io.flutter.plugin.platform;

import android.content.Context;
import android.widget.FrameLayout;

public class PlatformViewWrapper extends FrameLayout {
    public PlatformViewWrapper(Context context) {
        super(context);
    }
}
