package com.pax.poscomm.net.ssl;

import com.pax.poscomm.config.CommCfg;
import com.pax.poscomm.net.tcp.NET_tcp;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

/**
 * A TLS socket to ip:port, checked against the platform's trusted certificates.
 */
public class NET_ssl extends NET_tcp {

    public NET_ssl(CommCfg commCfg) {
        super(commCfg);
    }

    @Override
    public Socket createSocket() throws IOException {
        return SSLSocketFactory.getDefault().createSocket();
    }
}
