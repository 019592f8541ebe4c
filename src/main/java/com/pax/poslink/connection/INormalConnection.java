package com.pax.poslink.connection;

/**
 * A byte link to the terminal that is opened once and read with a timeout (serial, USB).
 */
public interface INormalConnection {
    /** 0 on success. */
    int open();

    void close();

    boolean portTxPoolCheck();

    void reset();

    /** Bytes read within timeout ms (up to len), or below 0 on a port error. */
    int syncRead(byte[] buf, int len, int timeout);

    /** Below 0 on failure. */
    int syncWrite(String data, int len);
}
