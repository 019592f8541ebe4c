package com.pax.posproto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pax.poscomm.config.BaseCommCfg;
import com.pax.poscomm.config.CommCfg;
import com.pax.poscomm.net.config.NETCfg;
import com.pax.posproto.base.IProtocol;
import com.pax.posproto.callback.ProtoCallback;
import com.pax.posproto.config.ProtoCfg;
import com.pax.posproto.entity.ProtoResult;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1: the cable protocol through ProtoProxyHandler, against a terminal peer on a local socket. */
@RunWith(RobolectricTestRunner.class)
public class CableProtoTest {
    static final String SALE = "{\"request\":[{\"command\":\"DoCredit\",\"properties\":{\"transType\":\"SALE\",\"amount\":\"1250\"}}]}";

    static IProtocol open(TerminalPeer peer, ProtoCallback callback) {
        CommCfg.ConfigBuilder builder = new CommCfg.ConfigBuilder(RuntimeEnvironment.getApplication());
        NETCfg net = builder.createConnectConfig(BaseCommCfg.TCP);
        net.setDestIP("127.0.0.1");
        net.setDestPort(peer.port());
        return ProtoProxyHandler.createWithCallback(new ProtoCfg(builder.build(), ProtoCfg.ProtocolType.PJ), callback);
    }

    static Future<ProtoResult> process(IProtocol proto) {
        return Executors.newSingleThreadExecutor().submit(() -> proto.process(Collections.singletonList(SALE), 20000));
    }

    static String properties(String json, String key) throws Exception {
        JSONObject first = new JSONObject(json).getJSONArray(key).getJSONObject(0);
        return first.getString("command") + " " + first.optJSONObject("properties");
    }

    @Test
    public void exchangesASaleWithAStatusReportAndATwoPacketAnswer() throws Exception {
        CountDownLatch progressed = new CountDownLatch(1);
        try (TerminalPeer peer = new TerminalPeer()) {
            IProtocol proto = open(peer, new ProtoCallback() {
                @Override
                public void onProgress(String progress) {
                    progressed.countDown();
                }
            });
            assertEquals("Cannot Run in Main Thread.", proto.process(Collections.singletonList(SALE), 1000).errMsg);
            Future<ProtoResult> run = process(proto);
            peer.accept();
            String amount = new JSONObject(peer.readFrame(true)).getJSONArray("request").getJSONObject(0)
                    .getJSONObject("properties").getString("amount");
            // A frame with a bad LRC is refused with NAK.
            peer.write("\u0002PJ0000000020000{}\u0000");
            assertEquals(0x15, peer.readByte());
            // A status report and the first of two answer packets in one go: the POS splits them.
            String answer = "{\"response\":[{\"command\":\"DoCredit\",\"properties\":{\"resultCode\":\"000000\",\"approvedAmount\":\"" + amount + "\"}}]}";
            peer.write(TerminalPeer.frame("{\"response\":[{\"command\":\"ReportStatus\",\"properties\":{\"status\":\"B1\"}}]}", false)
                    + TerminalPeer.frame(answer.substring(0, 40), true));
            assertEquals(TerminalPeer.ACK, peer.readByte());
            assertEquals(TerminalPeer.ACK, peer.readByte());
            peer.sendFrame(answer.substring(40), false);
            peer.write(String.valueOf(TerminalPeer.EOT));

            ProtoResult result = run.get(20, TimeUnit.SECONDS);
            assertTrue(result.toString(), result.isSuccess());
            assertEquals(answer, result.body);
            assertTrue(progressed.await(5, TimeUnit.SECONDS));
        }
    }

    @Test
    public void cancelSendsTheCancelCommandAndReturnsTheTerminalsAnswer() throws Exception {
        try (TerminalPeer peer = new TerminalPeer()) {
            IProtocol proto = open(peer, null);
            Future<ProtoResult> run = process(proto);
            peer.accept();
            peer.readFrame(true);
            proto.cancel();
            assertEquals("Cancel null", properties(peer.readFrame(false), "request"));
            String aborted = "{\"response\":[{\"command\":\"DoCredit\",\"properties\":{\"resultCode\":\"100002\",\"resultTxt\":\"ABORTED\"}}]}";
            peer.sendFrame(aborted, false);
            peer.write(String.valueOf(TerminalPeer.EOT));

            ProtoResult result = run.get(20, TimeUnit.SECONDS);
            assertTrue(result.toString(), result.isSuccess());
            assertEquals(aborted, result.body);
        }
    }
}
