package com.pax.posproto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pax.poscomm.config.BaseCommCfg;
import com.pax.poscomm.config.CommCfg;
import com.pax.poscomm.custom.config.CUSTOMCfg;
import com.pax.posproto.base.IProtocol;
import com.pax.posproto.callback.ProtoCallback;
import com.pax.posproto.config.ProtoCfg;
import com.pax.posproto.entity.ProtoResult;
import com.pax.posproto.strategy.ProtoStrategy;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import terminal.Terminal;

/** J2: the custom server link through ProtoProxyHandler, against the terminal stand-in over a socket and HTTP. */
@RunWith(RobolectricTestRunner.class)
public class CustomProtoTest {
    static final String FS = "\u001c";

    static CommCfg custom(int port, String serverType) {
        CommCfg.ConfigBuilder builder = new CommCfg.ConfigBuilder(RuntimeEnvironment.getApplication());
        CUSTOMCfg custom = builder.createConnectConfig(BaseCommCfg.CUSTOM);
        custom.setDestIP("127.0.0.1");
        custom.setDestPort(port);
        custom.setServerCommType(serverType);
        return builder.build();
    }

    static ProtoResult sale(String mode, String serverType, String amount, List<String> progress) throws Exception {
        Terminal terminal = new Terminal(mode);
        try {
            IProtocol proto = ProtoProxyHandler.createWithCallback(new ProtoCfg(custom(terminal.start(0), serverType), ProtoCfg.ProtocolType.CLASSIC),
                    new ProtoCallback() {
                        @Override
                        public void onProgress(String report) {
                            progress.add(report.split(FS)[4]);
                        }
                    });
            String sale = "T00" + FS + "1.64" + FS + "01" + FS + amount + FS + FS + FS + "REPORTSTATUS=1";
            return Executors.newSingleThreadExecutor()
                    .submit(() -> proto.process(Collections.singletonList(sale), 20000)).get(30, TimeUnit.SECONDS);
        } finally {
            terminal.stop();
        }
    }

    @Test
    public void paysOverASocketAndOverHttp() throws Exception {
        List<String> progress = new CopyOnWriteArrayList<>();
        long start = System.currentTimeMillis();
        ProtoResult bySocket = sale("tcp", "socket", "1250", progress);
        assertTrue(bySocket.toString(), bySocket.isSuccess());
        // Both status reports (card, host) are ACKed at once: the terminal waits 5 s for an ACK.
        assertTrue(System.currentTimeMillis() - start < 5000);
        // reported on the protocol's executor, in either order
        for (int i = 0; i < 500 && progress.size() < 2; i++) {
            Thread.sleep(10);
        }
        progress.sort(null);
        assertEquals(Arrays.asList("1", "2"), progress);
        // The frame's fields: flag, command, version, result code, result text, host, type, amount.
        String[] fields = bySocket.body.split(FS);
        assertEquals(Arrays.asList("T01", "000000", "1250"), Arrays.asList(fields[1], fields[3], fields[7]));

        ProtoResult byHttp = sale("http", "http", "300", new CopyOnWriteArrayList<>());
        assertTrue(byHttp.toString(), byHttp.isSuccess());
        fields = byHttp.body.split(FS);
        assertEquals(Arrays.asList("T01", "000000", "300"), Arrays.asList(fields[1], fields[3], fields[7]));
    }

    /** Played by the test: a stray byte ahead of the reply's start marker does not hold the reply up. */
    @Test
    public void readsAReplyWithAStrayByteAheadOfIt() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            IProtocol proto = ProtoProxyHandler.create(new ProtoCfg(custom(server.getLocalPort(), "socket"), ProtoCfg.ProtocolType.CLASSIC));
            Future<ProtoResult> run = Executors.newSingleThreadExecutor()
                    .submit(() -> proto.process(Collections.singletonList("T00" + FS + "1.64" + FS + "01" + FS + "500"), 10000));
            try (Socket terminal = server.accept()) {
                InputStream in = terminal.getInputStream();
                while (in.read() != 3) {
                    // the request, up to its ETX
                }
                in.read();
                String reply = ProtoStrategy.frame("0" + FS + "T01" + FS + "1.64" + FS + "000000" + FS + "OK");
                terminal.getOutputStream().write(("\u0006\u0000" + reply).getBytes(StandardCharsets.ISO_8859_1));
                assertEquals(6, in.read());
                ProtoResult result = run.get(20, TimeUnit.SECONDS);
                assertTrue(result.toString(), result.isSuccess());
            }
        }
    }
}
