package com.pax.renvanix.network;

import java.io.IOException;

/**
 * A byte link to the terminal that the process opens for each request.
 */
public interface IConnection {
    /** 0 when connected, -1 when the connect failed, -3 when the destination IP is not valid. */
    int connect();

    void send(String data) throws IOException;

    /** Bytes read into buf, or -1 at the end of the stream. */
    int receive(byte[] buf, int offset, int length) throws IOException;

    /** True when bytes are waiting to be received. */
    boolean ready() throws IOException;

    void close();
}
