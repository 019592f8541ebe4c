package com.pax.posproto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.pax.poscomm.config.BaseCommCfg;
import com.pax.poscomm.config.CommCfg;
import com.pax.poscomm.net.config.NETCfg;
import com.pax.posproto.base.IProtocol;
import com.pax.posproto.callback.ProtoCallback;
import com.pax.posproto.config.ProtoCfg;
import com.pax.posproto.entity.ProtoResult;
import com.pax.posproto.strategy.generate.JsonStrategy;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import terminal.Terminal;

/** J1: the cable protocol (PJ packets) through ProtoProxyHandler, against the terminal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CableProtoTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    // The properties in order are the classic sale's fields: version, type, amount, account, trace, ext data.
    static final String SALE = "{\"request\":[{\"command\":\"T00\",\"properties\":{\"version\":\"1.64\",\"transType\":\"01\","
            + "\"amount\":\"1250\",\"account\":\"\",\"trace\":\"\",\"extData\":\"REPORTSTATUS=1\"}}]}";

    static IProtocol open(int port, ProtoCallback callback) {
        CommCfg.ConfigBuilder builder = new CommCfg.ConfigBuilder(RuntimeEnvironment.getApplication());
        NETCfg net = builder.createConnectConfig(BaseCommCfg.TCP);
        net.setDestIP("127.0.0.1");
        net.setDestPort(port);
        return ProtoProxyHandler.createWithCallback(new ProtoCfg(builder.build(), ProtoCfg.ProtocolType.PJ), callback);
    }

    static Future<ProtoResult> process(IProtocol[] proto) {
        return Executors.newSingleThreadExecutor().submit(() -> proto[0].process(Collections.singletonList(SALE), 20000));
    }

    static JSONObject answer(ProtoResult result) throws Exception {
        assertTrue(result.toString(), result.isSuccess());
        return new JSONObject(result.body).getJSONArray("response").getJSONObject(0).getJSONObject("properties");
    }

    static String status(String report) {
        return report.replaceAll(".*\"status\":\"(\\w+)\".*", "$1");
    }

    @Test
    public void paysWithStatusReportsAndAnAnswerInSeveralPackets() throws Exception {
        Terminal terminal = new Terminal("tcp");
        terminal.packetSize = 100;
        List<String> progress = new CopyOnWriteArrayList<>();
        try {
            IProtocol[] proto = {open(terminal.start(0), new ProtoCallback() {
                @Override
                public void onProgress(String report) {
                    progress.add(status(report));
                }
            })};
            assertEquals("Cannot Run in Main Thread.", proto[0].process(Collections.singletonList(SALE), 1000).errMsg);
            JSONObject answer = answer(process(proto).get(30, TimeUnit.SECONDS));
            // fields: host information, type, amount, account, trace
            assertEquals("000000 1250", answer.getString("resultCode") + " " + answer.getJSONArray("fields").getString(2));
            // reported on the protocol's executor, in either order
            for (int i = 0; i < 500 && progress.size() < 2; i++) {
                Thread.sleep(10);
            }
            progress.sort(null);
            assertEquals(Arrays.asList("N1", "N2"), progress);
        } finally {
            terminal.stop();
        }
    }

    /** A resource file goes up in one packet, and the file is closed once it is sent. */
    @Test
    public void uploadsAResourceFileAndClosesIt() throws Exception {
        Terminal terminal = new Terminal("tcp");
        File file = folder.newFile("logo.bin");
        Files.writeString(file.toPath(), "LOGO-BYTES");
        String upload = "{\"request\":[{\"command\":\"UploadResourceFile\",\"properties\":{\"packageType\":\"LOGO\","
                + "\"offset\":\"0\",\"data\":\"" + file.getPath() + "\"}}]}";
        try {
            IProtocol proto = open(terminal.start(0), null);
            ProtoResult result = Executors.newSingleThreadExecutor()
                    .submit(() -> proto.process(Collections.singletonList(upload), 20000)).get(30, TimeUnit.SECONDS);
            assertTrue(result.toString(), result.isSuccess());
            assertArrayEquals("LOGO-BYTES".getBytes(), terminal.commands.uploads.get("LOGO"));
        } finally {
            terminal.stop();
        }
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds) {
                try {
                    assertNotEquals(file.toPath().toRealPath(), Files.readSymbolicLink(fd));
                } catch (NoSuchFileException closed) {
                    // closed while listed
                }
            }
        }
    }

    @Test
    public void cancelOnTheFirstStatusReportAbortsThePayment() throws Exception {
        Terminal terminal = new Terminal("tcp");
        terminal.commands.holdMs = 20000;
        try {
            IProtocol[] proto = new IProtocol[1];
            proto[0] = open(terminal.start(0), new ProtoCallback() {
                @Override
                public void onProgress(String report) {
                    proto[0].cancel();
                }
            });
            JSONObject answer = answer(process(proto).get(15, TimeUnit.SECONDS));
            assertEquals("100001 ABORTED", answer.getString("resultCode") + " " + answer.getString("resultTxt"));
            assertTrue(terminal.commands.batch.isEmpty());
        } finally {
            terminal.stop();
        }
    }

    /** UART and USB build as Bluetooth does; with no byte channel for them here, process answers as for Bluetooth. */
    @Test
    public void uartAndUsbBuildButHaveNoLinkHere() throws Exception {
        for (String type : new String[]{BaseCommCfg.UART, CommCfg.USB}) {
            CommCfg.ConfigBuilder builder = new CommCfg.ConfigBuilder(RuntimeEnvironment.getApplication());
            builder.createConnectConfig(type);
            IProtocol[] proto = {ProtoProxyHandler.create(new ProtoCfg(builder.build(), ProtoCfg.ProtocolType.PJ))};
            ProtoResult result = process(proto).get(10, TimeUnit.SECONDS);
            assertEquals(type, "-16 NOT INIT", result.errCode + " " + result.errMsg);
        }
    }

    /** Played by the test, as the stand-in sends no bad LRC: the POS NAKs it and splits it from the next frame. */
    @Test
    public void refusesAFrameWithABadLrcAndSplitsItFromTheNextOne() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Future<ProtoResult> run = process(new IProtocol[]{open(server.getLocalPort(), null)});
            try (Socket pos = server.accept()) {
                InputStream in = pos.getInputStream();
                assertEquals(17 + SALE.length(), in.readNBytes(17 + SALE.length()).length);
                String answer = "{\"response\":[{\"command\":\"T01\",\"properties\":{\"resultCode\":\"000000\"}}]}";
                pos.getOutputStream().write(("\u0006\u0002PJ0000000020000{}\u0000"
                        + new JsonStrategy.PJHeader().packPJHead(answer, 0, "0", true)).getBytes(StandardCharsets.ISO_8859_1));
                assertEquals(Arrays.asList(0x15, 0x06), Arrays.asList(in.read(), in.read()));
                pos.getOutputStream().write(4);
                ProtoResult result = run.get(20, TimeUnit.SECONDS);
                assertEquals(answer, result.body);
            }
        }
    }
}
