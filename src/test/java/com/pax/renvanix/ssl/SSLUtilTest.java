/*
 * Checks that a context built from one PEM certificate plus the default trust store accepts a TLS
 * server that the default store alone rejects. The test server's own certificate is first read
 * over a handshake that does not check it. It is then encoded as PEM and fed back through the
 * helper.
 */
package com.pax.renvanix.ssl;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.junit.Test;

import terminal.Terminal;

/** D6: an SSL context that trusts an extra PEM certificate besides the system ones. */
public class SSLUtilTest {
    @Test
    public void trustsTheTerminalCertificateOnlyWhenGiven() throws Exception {
        Terminal terminal = new Terminal("ssl");
        try {
            int port = terminal.start(0);
            // the certificate that the terminal presents, as PEM
            SSLContext any = SSLContext.getInstance("TLSv1.2");
            any.init(null, new TrustManager[]{new NullX509TrustManager()}, null);
            String pem;
            try (SSLSocket socket = (SSLSocket) any.getSocketFactory().createSocket("127.0.0.1", port)) {
                // The MIME encoder wraps the Base64 into lines of 76 characters, a layout PEM
                // readers accept between the two marker lines.
                pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(
                        socket.getSession().getPeerCertificates()[0].getEncoded()) + "\n-----END CERTIFICATE-----\n";
            }
            SSLContext context = SSLUtil.createSSLContextSpecificCertAndDefaultCert(SSLUtil.getSpecificTrustManagersFromPem(
                    new ByteArrayInputStream(pem.getBytes(StandardCharsets.ISO_8859_1))));
            try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket("127.0.0.1", port)) {
                socket.startHandshake();
                assertTrue(socket.getSession().isValid());
            }
            try (SSLSocket socket = (SSLSocket) SSLContext.getDefault().getSocketFactory().createSocket("127.0.0.1", port)) {
                socket.startHandshake();
                // fail throws AssertionError, which the catch below does not take, so a handshake
                // that succeeds ends the test as failed.
                fail("the system store alone must not trust the terminal");
            } catch (SSLHandshakeException expected) {
                // refused
            }
        } finally {
            // Runs even after a failed assertion, so the test server is always stopped.
            terminal.stop();
        }
    }
}
