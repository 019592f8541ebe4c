package com.pax.renvanix;

import static com.pax.renvanix.Links.keyStore;
import static com.pax.renvanix.Links.payment;
import static com.pax.renvanix.Links.process;
import static com.pax.renvanix.Links.reply;
import static com.pax.renvanix.Links.trust;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pax.renvanix.device.ProtocolType;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import terminal.Terminal;

/** D2: HTTP and HTTPS, classic frames with A35 status reports, and PJ JSON. */
public class RenvaNixProcessTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void trustNoTerminal() {
        trust(null);
    }

    @Test
    public void classicWithStatusReportsThenPjOverHttps() throws Exception {
        File store = keyStore(folder.getRoot(), "terminal", "ip:127.0.0.1");
        trust(store);
        for (String mode : new String[]{"http", "https"}) {
            Terminal terminal = new Terminal(mode, store, "secret");
            terminal.commands.holdMs = 500;
            try {
                ProcessBase sale = process(mode.toUpperCase(), terminal.start(0), ProtocolType.PROTOCOL_TYPE_OLD,
                        payment("T00", "01", "990", "", "E1", "", "REPORTSTATUS=1"));
                List<Integer> statuses = new ArrayList<>();
                sale.reportStatusListener = statuses::add;
                assertEquals("SUCC", sale.process().Msg);
                // Exactly statuses 1 then 2 arrive, in that order.
                assertEquals(Arrays.asList(1, 2), statuses);
                assertEquals("T01", reply(sale)[0]);
                assertEquals("990", reply(sale)[6]);
                // Status reports are not kept in responses; only the final T01 reply is.
                assertEquals(1, sale.responses.size());
            } finally {
                terminal.stop();
            }
        }

        File file = folder.newFile("logo.bin");
        // The file is 100 bytes longer than PJ_DATA_SIZE, which is why the request list carries
        // the same A18 line twice.
        byte[] data = new byte[ProcessBase.PJ_DATA_SIZE + 100];
        // A fixed seed gives the same bytes on every run.
        new Random(5).nextBytes(data);
        Files.write(file.toPath(), data);
        Terminal https = new Terminal("https", store, "secret");
        try {
            String chunk = "A18," + file.getPath() + ",LOGO,0";
            ProcessBase upload = process("HTTPS", https.start(0), ProtocolType.PROTOCOL_TYPE_PJ, chunk, chunk);
            assertEquals("SUCC", upload.process().Msg);
            assertArrayEquals(data, https.commands.uploads.get("LOGO"));
            assertTrue(upload.response.contains("\"resultCode\":\"000000\""));
        } finally {
            https.stop();
        }
    }

    /** HTTPS refuses a terminal whose certificate is not trusted, or is trusted but names another host. */
    @Test
    public void httpsChecksTheCertificateAndTheHost() throws Exception {
        // This store is never passed to trust(), so the platform does not trust this terminal.
        Terminal untrusted = new Terminal("https", keyStore(folder.getRoot(), "terminal", "ip:127.0.0.1"), "secret");
        File otherHost = keyStore(folder.getRoot(), "other", "dns:other.example");
        Terminal other = new Terminal("https", otherHost, "secret");
        int untrustedPort = untrusted.start(0);
        int otherPort = other.start(0);
        try {
            String sale = "{\"request\":[{\"command\":\"T00\",\"properties\":{\"version\":\"1.64\",\"transType\":\"01\",\"amount\":\"990\"}}]}";
            // Both refusals surface as a receive error, not a connect error.
            String refused = "RENVANIX COMMUNICATION ERROR: RECV DATA ERROR";
            assertEquals(refused, process("HTTPS", untrustedPort, ProtocolType.PROTOCOL_TYPE_PJ, sale).process().Msg);
            trust(otherHost);
            assertEquals(refused, process("HTTPS", otherPort, ProtocolType.PROTOCOL_TYPE_PJ, sale).process().Msg);
        } finally {
            untrusted.stop();
            other.stop();
        }
    }

    @Test
    public void receiveTimeoutIsReportedAsTimeout() throws Exception {
        Terminal http = new Terminal("http");
        http.commands.holdMs = 1500;
        try {
            ProcessBase slow = process("HTTP", http.start(0), null, payment("T00", "01", "100", "", "E1", "", ""));
            // The 300 ms last-package timeout expires before the 1500 ms hold ends, while timeOut
            // stays 5000.
            slow.lastPackageTimeOut = 300;
            assertEquals("RENVANIX TIMEOUT: RECV DATA TIMEOUT", slow.process().Msg);
        } finally {
            http.stop();
        }
    }
}
