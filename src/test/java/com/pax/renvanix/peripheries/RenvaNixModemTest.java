/*
 * Drives the modem against a loopback ServerSocket acting as the remote end. A dial to that
 * socket's port must connect, carry bytes both ways and close the socket on hang-up. A dial to a
 * port where nothing listens, or one whose first parameter is empty, must report failure. Both
 * tests use the instance returned by getInstance.
 */
package com.pax.renvanix.peripheries;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RenvaNixModemTest {

    /**
     * The listening port, as decimal text, fills the first field. 9600, "8,n,1" and 0 stay fixed,
     * so only the target changes between dials.
     */
    private static ModemParameters dialing(int port) {
        return new ModemParameters(String.valueOf(port), 9600, "8,n,1", 0);
    }

    @Test
    public void dialsExchangesAndHangsUp() throws Exception {
        RenvaNixModem modem = RenvaNixModem.getInstance();
        // Port 0 lets the system pick a free port. Binding to loopback keeps the host local, and
        // the backlog of one holds the modem's connection until accept runs below.
        try (ServerSocket host = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            assertEquals("OK", modem.connect(RuntimeEnvironment.getApplication(), dialing(host.getLocalPort()), 5000).getResult());
            try (Socket line = host.accept()) {
                assertTrue(modem.isConnected());
                assertTrue(modem.send("ENQ".getBytes(StandardCharsets.US_ASCII)));
                byte[] sent = new byte[3];
                // readFully blocks until all three bytes have arrived, so a send split into
                // several writes still compares whole.
                new DataInputStream(line.getInputStream()).readFully(sent);
                assertArrayEquals("ENQ".getBytes(StandardCharsets.US_ASCII), sent);

                line.getOutputStream().write("APPROVED".getBytes(StandardCharsets.US_ASCII));
                assertEquals("APPROVED", new String(modem.recvBlocking(8, 2000), StandardCharsets.US_ASCII));
                modem.disconnect();
                assertFalse(modem.isConnected());
                // End of stream on the host side shows that disconnect closed the socket itself,
                // not just the connected flag.
                assertEquals(-1, line.getInputStream().read());
            }
        }
    }

    @Test
    public void reportsWhyADialFails() throws Exception {
        int unanswered;
        try (ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The port is read and the socket closed at once, so nothing listens there when the
            // dial below tries it.
            unanswered = gone.getLocalPort();
        }
        RenvaNixModem modem = RenvaNixModem.getInstance();
        assertEquals("MODEM NO RESPONSE", modem.connect(RuntimeEnvironment.getApplication(), dialing(unanswered), 5000).getResult());
        assertNull(modem.connect(RuntimeEnvironment.getApplication(), new ModemParameters("", 9600, "8,n,1", 0), 5000));
        // The expected codes for these two baud and last-field combinations are pinned as literal
        // values.
        assertEquals(0x02, RenvaNixModem.getBaudRateCode(new ModemParameters("1", 1200, "8,n,1", 1)));
        assertEquals((byte) 0xD2, RenvaNixModem.getBaudRateCode(new ModemParameters("1", 9600, "8,n,1", 0)));
    }
}
