package com.pax.renvanix.ssl;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;

import org.junit.Test;

import terminal.Terminal;

/** D6: an SSL context that trusts an extra PEM certificate besides the system ones. */
public class SSLUtilTest {
    @Test
    public void trustsTheTerminalCertificateOnlyWhenGiven() throws Exception {
        Terminal terminal = new Terminal("ssl");
        try {
            int port = terminal.start(0);
            SSLContext context = SSLUtil.createSSLContextSpecificCertAndDefaultCert(SSLUtil.getSpecificTrustManagersFromPem(
                    new ByteArrayInputStream(terminal.certificatePem().getBytes(StandardCharsets.ISO_8859_1))));
            try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket("127.0.0.1", port)) {
                socket.startHandshake();
                assertTrue(socket.getSession().isValid());
            }
            try (SSLSocket socket = (SSLSocket) SSLContext.getDefault().getSocketFactory().createSocket("127.0.0.1", port)) {
                socket.startHandshake();
                fail("the system store alone must not trust the terminal");
            } catch (SSLHandshakeException expected) {
                // refused
            }
        } finally {
            terminal.stop();
        }
    }
}
