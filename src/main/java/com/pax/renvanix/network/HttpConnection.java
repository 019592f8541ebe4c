package com.pax.renvanix.network;

import com.pax.poslink.util.LogStaticWrapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Carries each classic frame in an HTTP GET, base64 in the query; the reply comes back as HTTP
 * with the frame as its body.
 */
public class HttpConnection extends TcpConnection {
    public HttpConnection(String ip, int port, int timeOut, LogStaticWrapper.ILog log) {
        super(ip, port, timeOut, log);
    }

    @Override
    public void send(String data) throws IOException {
        super.send(request(data, ip, port));
    }

    static String request(String frame, String ip, int port) {
        return "GET /?" + Base64.getEncoder().encodeToString(frame.getBytes(StandardCharsets.ISO_8859_1))
                + " HTTP/1.1\r\nHost: " + ip + ":" + port + "\r\n\r\n";
    }
}
