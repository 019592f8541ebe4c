// Stand-in for the vendor's GL comm helper library (outside code, not served): a byte channel to a device.
package com.pax.gl.commhelper;

import com.pax.gl.commhelper.exception.CommException;

public interface IComm {
    enum EConnectStatus { CONNECTED, DISCONNECTED }

    EConnectStatus getConnectStatus();

    void setConnectTimeout(int timeoutMs);

    void connect() throws CommException;

    void send(byte[] data) throws CommException;

    byte[] recv(int length) throws CommException;

    /** Drops whatever was received and not read yet. */
    void reset();

    void cancelRecv();

    void disconnect() throws CommException;
}
