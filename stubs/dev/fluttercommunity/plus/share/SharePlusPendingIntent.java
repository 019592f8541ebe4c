// Stand-in for the share_plus plugin's chooser receiver (a Flutter plugin class, not served): the
// system tells it which app the user shared to, kept in a as the component's flattened name.
package dev.fluttercommunity.plus.share;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class SharePlusPendingIntent extends BroadcastReceiver {
    public static String a = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName chosen = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName.class);
        if (chosen != null) {
            a = chosen.flattenToString();
        }
    }
}
