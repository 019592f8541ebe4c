/*
 * Runs payment requests through ProcessBase against a local Terminal on a free port and checks the
 * fields of each reply. The first test sends a sale, then a void of that sale by its reference,
 * over TCP, and then a sale over SSL with a certificate the client trusts. It ends by showing that
 * a trusted certificate for a different host name is refused. The second test drives link
 * failures: a corrupted last character, a terminal slower than the receive timeout, an unknown
 * reference, and a port with nothing listening.
 */
package com.pax.renvanix;

import static com.pax.renvanix.Links.US;
import static com.pax.renvanix.Links.keyStore;
import static com.pax.renvanix.Links.payment;
import static com.pax.renvanix.Links.process;
import static com.pax.renvanix.Links.reply;
import static com.pax.renvanix.Links.trust;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import terminal.Terminal;

/** D1: framed requests over TCP and SSL, with ACK/NAK/EOT and timeouts. */
public class TransactionProcessorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void trustNoTerminal() {
        // Clears the trust a test set, so the next test starts without it, even after a failure.
        trust(null);
    }

    @Test
    public void saleThenVoidOverTcpAndSaleOverSsl() throws Exception {
        File store = keyStore(folder.getRoot(), "terminal", "ip:127.0.0.1");
        trust(store);
        Terminal tcp = new Terminal("tcp");
        Terminal ssl = new Terminal("ssl", store, "secret");
        try {
            // Port 0 lets the terminal take any free port; start returns the port it bound.
            int port = tcp.start(0);
            ProcessBase sale = process("TCP", port, null, payment("T00", "01", "1250", "4111111111111111", "E1", "", ""));
            assertEquals("SUCC", sale.process().Msg);
            String[] approved = reply(sale);
            assertEquals("T01", approved[0]);
            assertEquals("000000", approved[2]);
            assertEquals("1250", approved[6]);
            // The card field splits on US, and its first part is the last four digits of the card
            // number that was sent.
            assertEquals("1111", approved[7].split(US)[0]);
            // The void below names the reference from this sale; the second part echoes the
            // request's E1.
            String ref = approved[8].split(US)[0];
            assertEquals("E1", approved[8].split(US)[1]);

            ProcessBase voided = process("TCP", port, null, payment("T00", "16", "", "", "E2", ref, ""));
            voided.process();
            assertEquals("1250", reply(voided)[6]);
            // The void gets a reference of its own, not the sale's.
            assertNotEquals(ref, reply(voided)[8].split(US)[0]);

            ProcessBase overSsl = process("SSL", ssl.start(0), null, payment("T02", "01", "300", "", "E3", "", ""));
            assertEquals("SUCC", overSsl.process().Msg);
            assertEquals("T03", reply(overSsl)[0]);
            assertEquals("300", reply(overSsl)[6]);
            // One request gives exactly one entry in responses.
            assertEquals(1, overSsl.responses.size());
        } finally {
            tcp.stop();
            ssl.stop();
        }

        // A trusted certificate that names another host is refused.
        File otherHost = keyStore(folder.getRoot(), "other", "dns:other.example");
        trust(otherHost);
        Terminal other = new Terminal("ssl", otherHost, "secret");
        try {
            assertEquals("CONNECT ERROR", process("SSL", other.start(0), null, payment("T02", "01", "300", "", "E4", "", "")).process().Msg);
        } finally {
            other.stop();
        }
    }

    @Test
    public void errorsOfTheLink() throws Exception {
        Terminal tcp = new Terminal("tcp");
        try {
            int port = tcp.start(0);
            String badLrc = payment("T00", "01", "100", "", "E1", "", "");
            // Flips the lowest bit of the frame's last character, its check character, so the
            // terminal's check fails; the result reports a send error.
            badLrc = badLrc.substring(0, badLrc.length() - 1) + (char) (badLrc.charAt(badLrc.length() - 1) ^ 1);
            assertEquals("RENVANIX COMMUNICATION ERROR: SEND DATA ERROR", process("TCP", port, null, badLrc).process().Msg);

            tcp.commands.holdMs = 1500;
            ProcessBase slow = process("TCP", port, null, payment("T00", "01", "100", "", "E2", "", ""));
            // A 300 ms limit against the terminal's 1500 ms hold makes the receive time out first.
            slow.lastPackageTimeOut = 300;
            ProcessTransResult result = slow.process();
            assertEquals(ProcessTransResult.ProcessTransResultCode.TIMEOUT, result.Code);
            assertEquals("RENVANIX TIMEOUT: RECV DATA TIMEOUT", result.Msg);

            ProcessBase notFound = process("TCP", port, null, payment("T00", "16", "", "", "E3", "999999", ""));
            // The hold is cleared after notFound is built but before process(), which is when the
            // request goes out, so this request is answered at once.
            tcp.commands.holdMs = 0;
            notFound.process();
            assertEquals("100003", reply(notFound)[2]);
        } finally {
            tcp.stop();
        }
        int closed;
        // Binding port 0 and then closing the socket leaves a port with no listener, so the
        // connect fails and the "x" payload is never sent.
        try (ServerSocket free = new ServerSocket(0)) {
            closed = free.getLocalPort();
        }
        assertEquals("CONNECT ERROR", process("TCP", closed, null, "x").process().Msg);
    }
}
