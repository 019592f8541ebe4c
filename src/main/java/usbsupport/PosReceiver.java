package usbsupport;

import com.pax.poslink.usb.UsbPosConnection;

/**
 * Reads what the POS terminal sends over a UsbPosConnection's link (RecvHandler.doRecv).
 */
public class PosReceiver {

    private final UsbPosConnection posConnection;

    public PosReceiver(UsbPosConnection posConnection) {
        this.posConnection = posConnection;
    }

    /** Bytes read within timeout ms (up to len), or below 0 on a link error. */
    public int read(byte[] buf, int len, int timeout) {
        return posConnection.connection.syncRead(buf, len, timeout);
    }
}
