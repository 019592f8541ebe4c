/*
 * Builds fake USB devices through Robolectric's UsbManager shadow and drives UsbUtil through
 * device lookup, the permission request and its answer, the choice of interface and endpoint, and
 * the detach broadcast. The latest toast text is how each permission outcome is checked. answer
 * plays the system's side: it finds the PendingIntent that requestUSBPermissionIfNeed registered
 * and sends it with the device and the grant flag. It then idles the main looper so the broadcast
 * reaches UsbUtil's receiver.
 */
package com.pax.poslink.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.IUsbSerialReader;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UsbUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final UsbManager usb = context.getSystemService(UsbManager.class);
    /**
     * Bit 7 of a USB endpoint address marks the IN direction, so 0x82 is an IN endpoint and 0x02
     * an OUT one.
     */
    private final UsbEndpoint bulkIn = new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
    private final UsbEndpoint bulkOut = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
    // a vendor interface, then the CDC data one with an interrupt endpoint ahead of its bulk pair
    private final UsbDevice terminal = device("/dev/bus/usb/001/003",
            usbInterface(0, UsbConstants.USB_CLASS_VENDOR_SPEC),
            usbInterface(1, UsbConstants.USB_CLASS_CDC_DATA,
                    new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 8, 10), bulkIn, bulkOut));

    private static UsbDevice device(String name, UsbInterface... interfaces) {
        UsbConfiguration configuration = new UsbConfiguration(1, "", 0, 0);
        configuration.setInterfaces(interfaces);
        return new UsbDevice.Builder(name, 0x1234, 1, 0, 0, 0, "maker", "product", "1.0",
                new UsbConfiguration[]{configuration}, "SN1", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
    }

    private static UsbInterface usbInterface(int id, int usbClass, UsbEndpoint... endpoints) {
        UsbInterface usbInterface = new UsbInterface(id, 0, "", usbClass, 0, 0);
        usbInterface.setEndpoints(endpoints);
        return usbInterface;
    }

    /** What the system does once the user has answered: the request's PendingIntent, filled in. */
    private void answer(boolean granted) throws Exception {
        // FLAG_NO_CREATE only looks the PendingIntent up, so null here means the permission
        // request never registered one.
        PendingIntent request = PendingIntent.getBroadcast(context, 0,
                new Intent("com.pax.poslink.USB_PERMISSION"),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        assertNotNull("no broadcast PendingIntent was asked for", request);
        if (granted) {
            // Granting in the shadow before the broadcast lets hasPermission read true once the
            // receiver has run.
            usb.grantPermission(terminal);
        }
        request.send(context, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, terminal)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
        // The broadcast is handled only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // L1: the terminal is found among the attached devices, the user's grant reaches the app, and the bulk
    // endpoints of its CDC data interface are the ones chosen.
    @Test
    public void permissionGrantedAndBulkEndpointsChosen() throws Exception {
        // The mass-storage device is attached first and already permitted, so getDevice returning
        // the terminal shows that it does not just take the first device.
        shadowOf(usb).addOrUpdateUsbDevice(device("/dev/bus/usb/001/002",
                usbInterface(0, UsbConstants.USB_CLASS_MASS_STORAGE)), true);
        shadowOf(usb).addOrUpdateUsbDevice(terminal, false);
        assertSame(terminal, UsbUtil.getDevice(context));
        assertFalse(UsbUtil.hasPermission(context));

        UsbUtil.requestUSBPermissionIfNeed(context);
        answer(true);
        assertEquals("Get permission to access the USB device", ShadowToast.getTextOfLatestToast());
        assertTrue(UsbUtil.hasPermission(context));

        UsbInterface data = UsbUtil.getInterface(terminal);
        // Interface 0 is vendor class, so id 1 shows that the CDC data interface is picked.
        assertEquals(1, data.getId());
        // The interrupt endpoint 0x81 is also IN and comes first, so getting bulkIn shows the
        // endpoint is chosen by bulk type as well as by direction.
        assertSame(bulkIn, UsbUtil.getEndPoint(data, UsbConstants.USB_DIR_IN));
        assertSame(bulkOut, UsbUtil.getEndPoint(data, UsbConstants.USB_DIR_OUT));
    }

    @Test
    public void noDeviceRefusalAndDetach() throws Exception {
        // Nothing is attached yet, so the request ends in the plug-in toast.
        UsbUtil.requestUSBPermissionIfNeed(context);
        assertEquals("Please plug in the POS machine with USB.", ShadowToast.getTextOfLatestToast());

        shadowOf(usb).addOrUpdateUsbDevice(terminal, false);
        UsbUtil.requestUSBPermissionIfNeed(context, terminal);
        answer(false);
        assertEquals("No permission to access the USB device", ShadowToast.getTextOfLatestToast());

        // A one-element array lets the lambda record the call.
        boolean[] detached = {false};
        UsbUtil.registerAttachDeviceBroadcast(context, () -> detached[0] = true);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, terminal));
        // Idling delivers the detach broadcast to the registered receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detached[0]);
    }
}
