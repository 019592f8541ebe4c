/*
 * On bind, wraps the binder as a POSLinkBridge, marks the connection connected, and calls init on
 * the bridge; the JSON it returns supplies the service version. connectLock then opens to release
 * code waiting on the bind. Disconnect only logs.
 */
package connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pax.renvanix.aidl.PaxAIDLConnection;
import com.pax.poslink.util.LogStaticWrapper;
import com.pax.us.pay.std.ecr.POSLinkBridge;

import org.json.JSONObject;

public final class PaxServiceConnection implements ServiceConnection {
    public final PaxAIDLConnection connection;

    public PaxServiceConnection(PaxAIDLConnection connection) {
        this.connection = connection;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        LogStaticWrapper.getLog().d("AIDL:onServiceConnected");
        this.connection.bridge = POSLinkBridge.Stub.asInterface(iBinder);
        this.connection.connected = true;
        try {
            JSONObject json = new JSONObject(this.connection.bridge.init());
            // The result is unused, but a missing public_key throws JSONException, which skips the
            // version read.
            json.getString("public_key");
            // optInt yields 0 when version_name is absent or not numeric.
            this.connection.serviceVersion = json.optInt("version_name");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when init or parsing failed, so serviceVersion keeps its earlier value then.
        this.connection.connectLock.open();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        LogStaticWrapper.getLog().d("AIDL:onServiceDisconnected");
    }
}
