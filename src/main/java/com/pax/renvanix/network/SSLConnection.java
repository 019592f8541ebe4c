/*
 * Adds TLS to TcpConnection through two hooks: connect hands the connected plain socket to wrap,
 * which returns a handshaken TLS socket whose streams TcpConnection then uses, and ready also
 * looks at the plain socket's input.
 */
package com.pax.renvanix.network;

import com.pax.poslink.util.LogStaticWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * TLS 1.2 over a socket to ip:port, checking the terminal's certificate and host name as
 * OkHttpsConnection does.
 */
public class SSLConnection extends TcpConnection {
    /**
     * The raw stream under the TLS socket, read only by ready.
     */
    private InputStream plainIn;

    public SSLConnection(String ip, int port, int timeOut, LogStaticWrapper.ILog log) {
        super(ip, port, timeOut, log);
    }

    @Override
    protected Socket wrap(Socket plain) throws IOException {
        try {
            SSLContext context = SSLContext.getInstance("TLSv1.2");
            TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            trustFactory.init((KeyStore) null);
            context.init(null, trustFactory.getTrustManagers(), null);
            // The true flag makes closing the TLS socket close the plain one under it as well.
            SSLSocket ssl = (SSLSocket) context.getSocketFactory().createSocket(plain, ip, port, true);
            SSLParameters parameters = ssl.getSSLParameters();
            // "HTTPS" makes the handshake check that the certificate names ip.
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            ssl.setSSLParameters(parameters);
            // Handshaking here makes a certificate or protocol failure show up in connect, as -1,
            // not on the first send.
            ssl.startHandshake();
            plainIn = plain.getInputStream();
            return ssl;
        } catch (GeneralSecurityException e) {
            // Wrapped so that connect's IOException handler closes the socket and returns -1.
            throw new IOException(e);
        }
    }

    /** Decrypted bytes are counted only once read, so bytes still on the wire count too. */
    @Override
    public boolean ready() throws IOException {
        return super.ready() || plainIn.available() > 0;
    }
}
