/*
 * Starts a local HTTPS server whose key pair is made by the JDK's keytool, makes the client trust
 * it through the javax.net.ssl trust-store properties, then builds an HTTPS JSON CommCfg for it
 * and drives the proxy through updateConfig, connect, write and read. The server echoes the posted
 * body inside a JSON object together with the value of the request's last-Package header, so the
 * one reply shows both what was sent and that header's value. tearDown clears both properties and
 * stops the server.
 */
package com.pax.poscomm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.pax.poscomm.base.ICommProxy;
import com.pax.poscomm.config.BaseCommCfg;
import com.pax.poscomm.config.CommCfg;
import com.pax.poscomm.entity.CommRequest;
import com.pax.poscomm.entity.CommResponse;
import com.pax.poscomm.net.config.NETCfg;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** J3: a link made from a CommCfg by CommProxyHandler: HTTPS JSON against a local HTTPS server. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CommProxyHandlerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpsServer server;

    @After
    public void tearDown() {
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        if (server != null) {
            server.stop(0);
        }
    }

    private int startServer() throws Exception {
        File store = new File(folder.getRoot(), "peer.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "peer", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                "-validity", "1", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "secret")
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Null trust managers and random source take the defaults; the server only needs to
        // present its own key.
        tls.init(kmf.getKeyManagers(), null, null);
        // Port 0 lets the system pick a free port, which the method returns at the end.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        // The context path matches the path set in httpsJson, so the proxy's post lands in this
        // handler.
        server.createContext("/RenvaNixJSON", exchange -> {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The body is inserted unquoted, so the reply is valid JSON only if the posted data is
            // itself JSON.
            byte[] reply = ("{\"echo\":" + request + ",\"readTimeout\":\"" + exchange.getRequestHeaders().getFirst("last-Package") + "\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        // The client trusts the generated certificate only through these properties, which are set
        // before the proxy connects.
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        return server.getAddress().getPort();
    }

    /**
     * createConnectConfig returns the network config that build uses; a builder built without this
     * call gives null, as the first line of the test checks.
     */
    private static CommCfg httpsJson(int port, int timeout) {
        CommCfg.ConfigBuilder builder = new CommCfg.ConfigBuilder(RuntimeEnvironment.getApplication());
        NETCfg net = builder.createConnectConfig(BaseCommCfg.HTTPS);
        net.setDestIP("127.0.0.1");
        net.setDestPort(port);
        net.setPath("RenvaNixJSON");
        net.setJson(true);
        net.setTimeOut(timeout);
        return builder.build();
    }

    @Test
    public void postsJsonOverHttpsAndHandsTheReplyToOneRead() throws Exception {
        // Built before createConnectConfig: no config.
        assertNull(new CommCfg.ConfigBuilder(RuntimeEnvironment.getApplication()).build());
        int port = startServer();
        // Created with timeout 0 and then given a config with 7000; the reply's header value of
        // 7000 shows the updated config is the one used.
        ICommProxy proxy = CommProxyHandler.createProxy(httpsJson(port, 0));
        CommCfg updated = httpsJson(port, 7000);
        proxy.updateConfig(updated);
        assertSame(updated, proxy.getCommCfg());

        assertEquals(0, proxy.connect());
        CommRequest request = new CommRequest();
        request.setData("{\"request\":[{\"command\":\"DoCredit\"}]}");
        assertEquals(0, proxy.write(request));
        CommResponse response = new CommResponse();
        // The first read hands over the whole reply and returns its length; the second returns
        // -200 because nothing is left.
        int length = proxy.read(response);
        assertEquals("{\"echo\":{\"request\":[{\"command\":\"DoCredit\"}]},\"readTimeout\":\"7000\"}",
                new String(response.getRecvBuffer(), 0, length, StandardCharsets.UTF_8));
        assertEquals(-200, proxy.read(response));
        proxy.disconnect();
    }
}
