/*
 * Bridges Android's binding callbacks to a PaxQChipAIDL instance. On connect it wraps the binder
 * as a QChipBridge, stores it on the SDK, marks the SDK connected, then notifies the callback. On
 * disconnect it reports the SDK's connected flag before asking the SDK to tear down.
 */
package com.pax.poslink.aidl;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pax.poslink.util.LogStaticWrapper;
import com.pax.renvanix.aidl.PaxQChipAIDL;
import com.pax.us.pay.std.ecr.QChipBridge;

/**
 * The type Pax q chip service connection.
 */
public final class PaxQChipServiceConnection implements ServiceConnection {
    public final PaxQChipAIDL.ConnectCallback callback;
    public final PaxQChipAIDL renvanixSdk;

    /**
     * Instantiates a new Pax q chip service connection.
     *
     * @param renvanixSdk the renvanix sdk
     * @param callback   the callback
     */
    public PaxQChipServiceConnection(PaxQChipAIDL renvanixSdk, PaxQChipAIDL.ConnectCallback callback) {
        this.renvanixSdk = renvanixSdk;
        this.callback = callback;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        LogStaticWrapper.getLog().d("AIDL:onServiceConnected");
        // The bridge and the connected flag are set before onConnect runs, so the callback already
        // sees a usable, connected SDK.
        renvanixSdk.qchipBridge = QChipBridge.Stub.asInterface(iBinder);
        renvanixSdk.connected = true;
        callback.onConnect();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        LogStaticWrapper.getLog().d("AIDL:onServiceDisconnected");
        // The callback gets the connected flag as it stood before disconnect() runs, because it is
        // called first.
        callback.onDisconnect(renvanixSdk.connected);
        renvanixSdk.disconnect();
    }
}
