// Stand-in for the vendor's GL comm helper library (outside code, not served): the USB host side,
// which lists the devices attached to it.
package com.pax.gl.commhelper;

import android.hardware.usb.UsbDevice;

import java.util.ArrayList;

public interface ICommUsbHost {
    interface IUsbDeviceInfo {
        /** True for a payment terminal: a device with a CDC communication or data interface. */
        boolean isPaxDevice();

        UsbDevice getDevice();
    }

    ArrayList<IUsbDeviceInfo> getPeerDevice();
}
