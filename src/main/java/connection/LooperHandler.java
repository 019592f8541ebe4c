/*
 * A plain Handler bound to the given Looper, adding no behavior.
 */
package connection;

import android.os.Handler;
import android.os.Looper;

public final class LooperHandler extends Handler {
    public LooperHandler(Looper looper) {
        super(looper);
    }
}
