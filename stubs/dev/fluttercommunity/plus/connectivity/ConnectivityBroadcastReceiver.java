// Stand-in for the connectivity_plus plugin's broadcast receiver (a Flutter plugin class, not served):
// on a connectivity broadcast it posts, on the main thread, the sending of the current connection
// types to the Dart side's event sink b.
package dev.fluttercommunity.plus.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import plugin.ResponseSender;

public class ConnectivityBroadcastReceiver extends BroadcastReceiver {
    public final Connectivity a;
    public final ResponseSender b;

    public ConnectivityBroadcastReceiver(Connectivity connectivity, ResponseSender events) {
        this.a = connectivity;
        this.b = events;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        new Handler(Looper.getMainLooper()).post(new androidx.window.area.KindRunnable(this, 6));
    }
}
