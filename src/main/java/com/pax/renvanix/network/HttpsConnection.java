/*
 * Takes the TLS setup and ready() from SSLConnection; only send changes, wrapping each frame in
 * the GET request HttpConnection builds before it crosses the encrypted socket.
 */
package com.pax.renvanix.network;

import com.pax.poslink.util.LogStaticWrapper;

import java.io.IOException;

/**
 * HttpConnection's requests over SSLConnection's TLS.
 */
public class HttpsConnection extends SSLConnection {
    public HttpsConnection(String ip, int port, int timeOut, LogStaticWrapper.ILog log) {
        super(ip, port, timeOut, log);
    }

    @Override
    public void send(String data) throws IOException {
        super.send(HttpConnection.request(data, ip, port));
    }
}
