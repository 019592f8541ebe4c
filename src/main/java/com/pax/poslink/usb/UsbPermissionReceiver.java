/*
 * Takes one broadcast and turns its permission flag into either onGranted with the device from the
 * intent or onFail. The receiver unregisters itself first, so later broadcasts no longer reach it
 * and one instance serves one answer.
 */
package com.pax.poslink.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * Hands the answer to a USB permission request (UsbUtil.requestPermission) to its callback, then stops listening.
 */
public class UsbPermissionReceiver extends BroadcastReceiver {

    private final UsbUtil.UsbPermissionCallback callback;

    public UsbPermissionReceiver(UsbUtil.UsbPermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Unregistering before the callback leaves the receiver removed even if the callback
        // throws; it also requires that this receiver was registered, as Android throws for an
        // unknown one.
        context.unregisterReceiver(this);
        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        // A missing grant extra reads as false and counts as a refusal.
        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
            callback.onGranted(device);
        } else {
            callback.onFail();
        }
    }
}
