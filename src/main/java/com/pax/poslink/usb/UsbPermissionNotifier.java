/*
 * Shows a short toast and writes a verbose log line when USB permission is granted or refused,
 * using the context given at construction.
 */
package com.pax.poslink.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.widget.Toast;

import com.pax.poslink.util.LogStaticWrapper;

/**
 * The notifier when the USB permission granted/failed
 */
public final class UsbPermissionNotifier implements UsbUtil.UsbPermissionCallback {
	public final Context context;

	public UsbPermissionNotifier(Context context) {
		this.context = context;
	}

	@Override
	public final void onGranted(UsbDevice device) {
		// The granted device is not used; both callbacks show only a fixed message.
		Toast.makeText(context, "Get permission to access the USB device", Toast.LENGTH_SHORT).show();
		LogStaticWrapper.getLog().v("USB Permission Granted");

	}

	@Override
	public final void onFail() {
		Toast.makeText(context, "No permission to access the USB device", Toast.LENGTH_SHORT).show();
		LogStaticWrapper.getLog().v("USB Permission Granted Fail");

	}
}
