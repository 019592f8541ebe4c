package com.pax.poslink;

/**
 * A serial port of the host device, as UartConnection drives it.
 */
public abstract class ASerialPort {
    /** 0 on success; settings is the baud rate as configured. */
    public abstract int open(String port, String settings);

    public abstract void close();

    /** Drops what is waiting to be read. */
    public abstract void reset();

    /** Bytes read now into buf (up to len, 0 when none), or below 0 on a port error. */
    public abstract int readData(byte[] buf, int len);

    /** Bytes written, or below 0 on a port error. */
    public abstract int writeData(String data);
}
