// Stand-in for the vendor's GL comm helper library (outside code, not served). Its Bluetooth channel
// leads to the printer stand-in: a device that appends every byte it receives to one file per printer,
// named by the printer's MAC address, in the folder that the system property "printer.out.dir" names
// (by default the app's files folder). Its USB host lists the devices that Android's UsbManager holds.
package com.pax.gl.commhelper.impl;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.pax.gl.commhelper.ICommBt;
import com.pax.gl.commhelper.ICommUsbHost;
import com.pax.gl.commhelper.exception.CommException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PaxGLComm {
    public static final String OUT_DIR_PROPERTY = "printer.out.dir";
    private final Context context;

    private PaxGLComm(Context context) {
        this.context = context;
    }

    /** A helper over the given app: its files folder is the printers' folder by default. */
    public static PaxGLComm getInstance(Context context) {
        return new PaxGLComm(context.getApplicationContext());
    }

    public ICommBt createBt(String macAddress) {
        return new BtChannel(macAddress);
    }

    public ICommUsbHost createUsbHost() {
        return () -> {
            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            if (usbManager == null) {
                return null;
            }
            ArrayList<ICommUsbHost.IUsbDeviceInfo> peers = new ArrayList<>();
            for (UsbDevice device : usbManager.getDeviceList().values()) {
                peers.add(new ICommUsbHost.IUsbDeviceInfo() {
                    @Override
                    public boolean isPaxDevice() {
                        for (int i = 0; i < device.getInterfaceCount(); i++) {
                            int type = device.getInterface(i).getInterfaceClass();
                            if (type == UsbConstants.USB_CLASS_COMM || type == UsbConstants.USB_CLASS_CDC_DATA) {
                                return true;
                            }
                        }
                        return false;
                    }

                    @Override
                    public UsbDevice getDevice() {
                        return device;
                    }
                });
            }
            return peers;
        };
    }

    /** The link to the printer stand-in: connecting opens the printer's file, sending appends to it. */
    private final class BtChannel implements ICommBt {
        private final String macAddress;
        private FileOutputStream out;

        BtChannel(String macAddress) {
            this.macAddress = macAddress;
        }

        @Override
        public synchronized EConnectStatus getConnectStatus() {
            return out != null ? EConnectStatus.CONNECTED : EConnectStatus.DISCONNECTED;
        }

        @Override
        public void setConnectTimeout(int timeoutMs) {
            // Opening the printer's file does not wait, so there is nothing to time out.
        }

        @Override
        public synchronized void connect() throws CommException {
            if (!BluetoothAdapter.checkBluetoothAddress(macAddress)) {
                throw new CommException("No Bluetooth device at " + macAddress);
            }
            File folder = new File(System.getProperty(OUT_DIR_PROPERTY, context.getFilesDir().getPath()));
            folder.mkdirs();
            try {
                out = new FileOutputStream(new File(folder, macAddress), true);
            } catch (IOException e) {
                throw new CommException("Cannot connect to " + macAddress + ": " + e.getMessage());
            }
        }

        @Override
        public synchronized void send(byte[] data) throws CommException {
            if (out == null) {
                throw new CommException("Not connected");
            }
            try {
                out.write(data);
                out.flush();
            } catch (IOException e) {
                throw new CommException("Send failed: " + e.getMessage());
            }
        }

        @Override
        public synchronized byte[] recv(int length) throws CommException {
            if (out == null) {
                throw new CommException("Not connected");
            }
            // The printer stand-in never sends anything back.
            return new byte[0];
        }

        @Override
        public void reset() {
            // Nothing is ever received, so nothing is buffered.
        }

        @Override
        public void cancelRecv() {
            // recv never blocks, so there is nothing to cancel.
        }

        @Override
        public synchronized void disconnect() throws CommException {
            if (out == null) {
                return;
            }
            try {
                out.close();
            } catch (IOException e) {
                throw new CommException("Disconnect failed: " + e.getMessage());
            } finally {
                out = null;
            }
        }
    }
}
