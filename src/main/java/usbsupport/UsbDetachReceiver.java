package usbsupport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Runs its handler when a USB device is detached (UsbUtil.registerAttachDeviceBroadcast).
 */
public class UsbDetachReceiver extends BroadcastReceiver {

    private final Runnable onDetached;

    public UsbDetachReceiver(Runnable onDetached) {
        this.onDetached = onDetached;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        onDetached.run();
    }
}
