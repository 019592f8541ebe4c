// Stand-in for the Flutter embedding's ActivityResultListener (a host, not rebuilt): true when the
// listener consumed the result.
package plugin;

import android.content.Intent;

public interface ActivityResultHandler {
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);
}
