// Stand-in for the Flutter embedding's ViewUtils (a host, not rebuilt): walks a view and its
// descendants until the visitor accepts one.
package util;

import android.view.View;
import android.view.ViewGroup;

public final class MethodCall {
    public interface ViewVisitor {
        boolean run(View view);
    }

    private MethodCall() {
    }

    public static boolean childHasFocus(View root, ViewVisitor visitor) {
        if (root == null) {
            return false;
        }
        if (visitor.run(root)) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (childHasFocus(group.getChildAt(i), visitor)) {
                    return true;
                }
            }
        }
        return false;
    }
}
