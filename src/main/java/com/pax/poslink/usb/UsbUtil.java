package com.pax.poslink.usb;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.widget.Toast;

import com.pax.gl.commhelper.ICommUsbHost;
import com.pax.gl.commhelper.impl.PaxGLComm;
import com.pax.poslink.util.LogStaticWrapper;

import usbsupport.UsbDetachReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * The android.hardware.usb host APIs used here need API level 12.
 */
@TargetApi(12)
public class UsbUtil {

	/**
	 * Callback interface for user who needs to be notified while the USB permission granted/failed
	 */
	public interface UsbPermissionCallback {
		/**
		 * Triggered while the USB permission granted
		 *
		 * @param device USB device
		 */
		void onGranted(UsbDevice device);

		/**
		 * Triggered while the USB permission failed
		 */
		void onFail();
	}

	/**
	 * Check if we have permission to access the first PAX device
	 *
	 * @return true if we have the permission to access the first PAX device
	 */
	public static boolean hasPermission(Context context) {
		// Returns false when no PAX device is attached or the USB service is unavailable.
		UsbDevice device = getDevice(context);
		if (device == null) {
			return false;
		}
		UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		return usbManager != null && usbManager.hasPermission(device);
	}

	/**
	 * Get the first PAX device
	 *
	 * @param context android context
	 * @return null if not found
	 */
	public static UsbDevice getDevice(Context context) {
		PaxGLComm paxGLComm = PaxGLComm.getInstance(context);
		ICommUsbHost usbHost = paxGLComm.createUsbHost();

		// The first PAX entry in the peer list wins. A null list is treated the same as no device.
		ArrayList<ICommUsbHost.IUsbDeviceInfo> peerDeviceList = usbHost.getPeerDevice();

		if (peerDeviceList == null) {
			return null;
		}
		for (ICommUsbHost.IUsbDeviceInfo deviceInfo : peerDeviceList) {
			if (deviceInfo.isPaxDevice()) {
				return deviceInfo.getDevice();
			}
		}
		return null;
	}

	/**
	 * Get all PAX devices
	 *
	 * @param context android context
	 * @return null if the peer device list is not available
	 */
	public static List<UsbDevice> getDevices(Context context) {
		PaxGLComm paxGLComm = PaxGLComm.getInstance(context);
		ICommUsbHost usbHost = paxGLComm.createUsbHost();

		ArrayList<ICommUsbHost.IUsbDeviceInfo> peerDeviceList = usbHost.getPeerDevice();

		// Returns null when the peer list itself is unavailable, and an empty list when it holds
		// no PAX devices. Callers must handle both cases.
		ArrayList<UsbDevice> deviceList = new ArrayList<>();
		if (peerDeviceList == null) {
			return null;
		}
		for (ICommUsbHost.IUsbDeviceInfo deviceInfo : peerDeviceList) {
			if (deviceInfo.isPaxDevice()) {
				deviceList.add(deviceInfo.getDevice());
			}
		}

		return deviceList;
	}



	/**
	 * Get the PAX device with the given device name
	 *
	 * @param context android context
	 * @param identifier device name
	 * @return null if not found
	 */
	public static UsbDevice getDevice(Context context, String identifier) {
		PaxGLComm paxGLComm = PaxGLComm.getInstance(context);
		ICommUsbHost usbHost = paxGLComm.createUsbHost();

		ArrayList<ICommUsbHost.IUsbDeviceInfo> peerDeviceList = usbHost.getPeerDevice();

		if (peerDeviceList == null) {
			return null;
		}
		for (ICommUsbHost.IUsbDeviceInfo deviceInfo : peerDeviceList) {
			if (deviceInfo.isPaxDevice()) {
				// equals is called on identifier, so it must not be null. The match is against the
				// Android device name only.
				if (identifier.equals(deviceInfo.getDevice().getDeviceName())) {
					return deviceInfo.getDevice();
				}
			}
		}

		return null;
	}


	/**
	 * Get current interface
	 *
	 * @param usbDevice usb device
	 */
	@TargetApi(12)
	public static UsbInterface getInterface(UsbDevice usbDevice) {
		// The first CDC data or communication-class interface is preferred. Otherwise interface 0
		// is used.
		for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
			UsbInterface usbInterface = usbDevice.getInterface(i);
			// CDC data or communication interface
			if (UsbConstants.USB_CLASS_CDC_DATA == usbInterface.getInterfaceClass()
					|| UsbConstants.USB_CLASS_COMM == usbInterface.getInterfaceClass()) {
				return usbInterface;
			}
		}
		return usbDevice.getInterface(0);
	}

	/**
	 * Get current end point
	 *
	 * @param usbInterface current interface
	 * @param direction usb direction, can be UsbConstants.USB_DIR_IN or UsbConstants.USB_DIR_OUT
	 * @return UsbEndpoint
	 */
	public static UsbEndpoint getEndPoint(UsbInterface usbInterface, int direction) {
		// Only bulk endpoints are considered. Returns null when the interface has no bulk endpoint
		// in the requested direction.
		for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
			UsbEndpoint usbEndpoint = usbInterface.getEndpoint(j);
			if (usbEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
					&& usbEndpoint.getDirection() == direction) {
				return usbEndpoint;
			}
		}
		return null;
	}

	/**
	 * Register a Receiver to listen for the USB device detached action
	 *
	 * @param context android context
	 * @param onDetachedHandler shall be ran when the detached action received
	 */
	public static void registerAttachDeviceBroadcast(Context context, Runnable onDetachedHandler) {

		// The filter is ACTION_USB_DEVICE_DETACHED, so onDetachedHandler runs when a device is
		// removed.
		BroadcastReceiver detachedReceiver = new UsbDetachReceiver(onDetachedHandler);
		IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);

		context.registerReceiver(detachedReceiver, filter);
	}

	/**
	 * Request the USB permission for accessing the USB device by the application
	 *
	 * @param context Android context
	 */
	public static void requestUSBPermissionIfNeed(Context context) {
		//If we've got the permission, just return
		if (hasPermission(context)) {
			// Returns early when permission is already held, so no receiver is registered in that
			// case.
			return;
		}

		//Get the device
		UsbDevice device = getDevice(context);

		//Register the Receiver, notify the app after the permission granted
		registerPermissionGrantBroadcast(context, new UsbPermissionNotifier(context));

		//If no device found
		if (device == null) {
			// The receiver above is already registered at this point, even though no request is
			// made without a device.
			Toast.makeText(context, "Please plug in the POS machine with USB.", Toast.LENGTH_SHORT).show();

			LogStaticWrapper.getLog().v("Please plug in the POS machine with USB.");
			return;
		}

		//Request for the USB permission
		UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

		// The grant receiver is registered before this call, so the reply to the request can reach
		// it.
		requestPermission(context, usbManager, device);
	}


	/**
	 * Register a Receiver to listen for the permission granted action
	 *
	 * @param context Android Context
	 * @param callback Callback
	 */
	public static void registerPermissionGrantBroadcast(Context context, UsbPermissionCallback callback) {
		BroadcastReceiver usbPermissionReceiver = new UsbPermissionReceiver(callback);

		// This action string must match the Intent built in requestPermission, or the grant reply
		// is never matched.
		IntentFilter intentFilter = new IntentFilter("com.pax.poslink.USB_PERMISSION");
		context.registerReceiver(usbPermissionReceiver, intentFilter);
	}

	public static void requestPermission(Context context, UsbManager usbManager, UsbDevice device) {

		PendingIntent permissionIntent;
		// From Android 12 (S), a PendingIntent must declare FLAG_IMMUTABLE or FLAG_MUTABLE. Older
		// releases accept flags 0.
		// The system adds the device and the answer to the broadcast, so it is mutable.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
			permissionIntent = PendingIntent.getBroadcast(context, 0,
					new Intent("com.pax.poslink.USB_PERMISSION"), PendingIntent.FLAG_MUTABLE);

		} else {
			permissionIntent = PendingIntent.getBroadcast(context, 0,
					new Intent("com.pax.poslink.USB_PERMISSION"), 0);

		}
		// The outcome is not returned here. It arrives later through the pending intent.
		usbManager.requestPermission(device, permissionIntent);
	}

	/**
	 * Request the USB permission for accessing the USB device by the application
	 *
	 * @param context Android context
	 */
	public static void requestUSBPermissionIfNeed(Context context, UsbDevice device) {
		//If we've got the permission, just return
		if (hasPermission(context, device)) {
			// A null device fails hasPermission and ends up in the no-device branch below.
			return;
		}

		//Register the Receiver, notify the app after the permission granted
		registerPermissionGrantBroadcast(context, new UsbPermissionNotifier(context));

		//If no device found
		if (device == null) {
			Toast.makeText(context, "Please plug in the POS machine with USB.", Toast.LENGTH_SHORT).show();

			LogStaticWrapper.getLog().v("Please plug in the POS machine with USB.");
			return;
		}

		//Request for the USB permission
		UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

		requestPermission(context, usbManager, device);
	}

	/**
	 * Check if we have the permission to access the specific device
	 *
	 * @param context Android context
	 * @param device USB device
	 * @return True if we have the permission to access the specific device
	 */
	public static boolean hasPermission(Context context, UsbDevice device) {
		// A null device gives false without querying UsbManager.
		if (device == null) {
			return false;
		}

		UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		return usbManager != null && usbManager.hasPermission(device);
	}
}
