package com.pax.poslink.proxy;

/**
 * The proxy's link to the POS terminal.
 */
public interface ProxyPosConnection {

    void close();

    /** Writes msg, then reads the reply into response. >=0 success, <0 fail. */
    int exchange(String msg, StringBuffer response);

    /** 0 success; otherwise an error. */
    int open();

    /** Reads a reply within timeout ms. >=0 success, <0 fail. */
    int recvData(StringBuffer response, int timeout);

    /** >=0 success, <0 fail. */
    int writeData(String msg, int timeout);
}
