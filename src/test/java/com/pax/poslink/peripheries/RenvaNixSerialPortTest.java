/*
 * Tests RenvaNixSerialPort with a loopback TCP socket as the far end of the cable, its port number
 * given through a system property. One test sends and receives data and checks that disconnect
 * closes the link. The other expects CONNECT ERROR from two sets of serial parameters.
 */
package com.pax.poslink.peripheries;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RenvaNixSerialPortTest {

    @Test
    public void exchangesDataOverTheCable() throws Exception {
        // A backlog of one on the loopback address is enough for the single connection the port
        // makes.
        try (ServerSocket far = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The property has to name the listening socket's port before connect is called.
            System.setProperty("pax.serial.0", String.valueOf(far.getLocalPort()));
            RenvaNixSerialPort port = new RenvaNixSerialPort(RuntimeEnvironment.getApplication(),
                    new SerialPortParameters(-1, 9600, 8, 1, 1));
            assertEquals("OK", port.connect().getResult());
            try (Socket end = far.accept()) {
                byte[] data = new byte[20000];
                // Seed 6 makes the 20000 bytes the same on every run. readFully waits until every
                // byte has arrived, however the send is split.
                new Random(6).nextBytes(data);
                port.send(data);
                byte[] received = new byte[data.length];
                new DataInputStream(end.getInputStream()).readFully(received);
                assertArrayEquals(data, received);

                end.getOutputStream().write("PONG".getBytes(StandardCharsets.US_ASCII));
                // recvBlocking is asked for 4 bytes with a limit of 2000 and must return exactly
                // "PONG".
                assertEquals("PONG", new String(port.recvBlocking(4, 2000), StandardCharsets.US_ASCII));
                port.disconnect();
                // A read of -1 shows the connection was closed from the port's side by disconnect.
                assertEquals(-1, end.getInputStream().read());
            }
        }
    }

    @Test
    public void refusesABadAttributeOrAPortWithoutCable() {
        // Both connects use port 1 from the property. The two parameter sets differ in their first
        // value and their baud rate, and each must give CONNECT ERROR.
        System.setProperty("pax.serial.0", "1");
        assertEquals("CONNECT ERROR", new RenvaNixSerialPort(RuntimeEnvironment.getApplication(),
                new SerialPortParameters(0, 1234, 8, 0, 1)).connect().getResult());
        assertEquals("CONNECT ERROR", new RenvaNixSerialPort(RuntimeEnvironment.getApplication(),
                new SerialPortParameters(7, 9600, 8, 0, 1)).connect().getResult());
    }
}
