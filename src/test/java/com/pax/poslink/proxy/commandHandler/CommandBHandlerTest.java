package com.pax.poslink.proxy.commandHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pax.poslink.ExternalClass;
import com.pax.poslink.uart.UartConnection;
import com.pax.poslink.usb.UsbPosConnection;

import org.junit.After;
import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class CommandBHandlerTest {
    @After
    public void unregister() {
        ExternalClass.setExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR7000, null);
    }

    // L2: a command starting with B is taken; the POS gets an empty write and its link is closed; the result
    // keeps the command without its first two and last two chars, with status 1.
    @Test
    public void commandBClosesThePosLink() throws Exception {
        try (ServerSocket pos = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("serialport.L2", "" + pos.getLocalPort());
            ExternalClass.setExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR7000, new Object());
            UsbPosConnection posConnection = new UsbPosConnection(new UartConnection("L2", "9600,N,8,1"));
            assertEquals(0, posConnection.open());
            Socket posSide = pos.accept();

            CommandBHandler handler = new CommandBHandler();
            assertFalse(handler.shouldHandleTheCommand("T00"));
            assertTrue(handler.shouldHandleTheCommand("B0ABC12"));
            HandleResult result = handler.handle("B0ABC12", null, posConnection, null);
            assertEquals("ABC", result.message);
            assertEquals(1, result.status);

            posSide.setSoTimeout(5000);
            assertEquals(-1, posSide.getInputStream().read());
        }
    }
}
