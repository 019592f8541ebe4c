package com.pax.posproto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pax.poscomm.config.BaseCommCfg;
import com.pax.poscomm.config.CommCfg;
import com.pax.poscomm.custom.config.CUSTOMCfg;
import com.pax.posproto.base.IProtocol;
import com.pax.posproto.config.ProtoCfg;
import com.pax.posproto.entity.ProtoResult;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J2: the custom server link through ProtoProxyHandler, over a socket and over HTTP. */
@RunWith(RobolectricTestRunner.class)
public class CustomProtoTest {
    static final String FS = "\u001c";

    static Future<ProtoResult> process(TerminalPeer peer, String serverType, ProtoCfg.ProtocolType type, String cmd) {
        CommCfg.ConfigBuilder builder = new CommCfg.ConfigBuilder(RuntimeEnvironment.getApplication());
        CUSTOMCfg custom = builder.createConnectConfig(BaseCommCfg.CUSTOM);
        custom.setDestIP("127.0.0.1");
        custom.setDestPort(peer.port());
        custom.setServerCommType(serverType);
        IProtocol proto = ProtoProxyHandler.create(new ProtoCfg(builder.build(), type));
        return Executors.newSingleThreadExecutor().submit(() -> proto.process(Collections.singletonList(cmd), 20000));
    }

    @Test
    public void exchangesJsonFramesOverASocket() throws Exception {
        try (TerminalPeer peer = new TerminalPeer()) {
            Future<ProtoResult> run = process(peer, "socket", ProtoCfg.ProtocolType.PJ, CableProtoTest.SALE);
            peer.accept();
            String request = peer.readFrame(true);
            String answer = "{\"response\":[{\"command\":\"DoCredit\",\"properties\":{\"resultCode\":\"000000\",\"echo\":" + request.length() + "}}]}";
            peer.sendFrame(answer, false);

            ProtoResult result = run.get(20, TimeUnit.SECONDS);
            assertTrue(result.toString(), result.isSuccess());
            assertEquals(answer, result.body);
        }
    }

    @Test
    public void sendsAClassicFrameInBase64OverHttpAndReadsTheFrameOfTheReply() throws Exception {
        try (TerminalPeer peer = new TerminalPeer()) {
            Future<ProtoResult> run = process(peer, "http", ProtoCfg.ProtocolType.CLASSIC, "T00" + FS + "1.64" + FS + "01" + FS + "1250");
            peer.accept();
            String line = peer.readHttpRequest();
            assertTrue(line, line.startsWith("GET /?") && line.endsWith(" HTTP/1.1"));
            String frame = new String(Base64.getDecoder().decode(line.substring(6, line.length() - 9)), StandardCharsets.UTF_8);
            assertEquals(TerminalPeer.lrc(frame.substring(1, frame.length() - 1)), frame.charAt(frame.length() - 1));
            String[] fields = frame.substring(1, frame.length() - 2).split(FS);
            String body = "T01" + FS + fields[1] + FS + "000000" + FS + "OK" + FS + fields[3];
            String reply = "\u0002" + body + "\u0003" + TerminalPeer.lrc(body + "\u0003");
            peer.write("HTTP/1.1 200 OK\r\nContent-Length: " + reply.length() + "\r\n\r\n" + reply);

            ProtoResult result = run.get(20, TimeUnit.SECONDS);
            assertTrue(result.toString(), result.isSuccess());
            assertEquals(body, result.body);
        }
    }
}
