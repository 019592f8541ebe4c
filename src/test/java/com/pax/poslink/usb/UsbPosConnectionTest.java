package com.pax.poslink.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pax.poslink.ExternalClass;
import com.pax.poslink.uart.UartConnection;
import com.pax.renvanix.RenvaNixCommon;

import org.junit.After;
import org.junit.Test;

import terminal.Terminal;

public class UsbPosConnectionTest {
    @After
    public void unregister() {
        ExternalClass.setExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR7000, null);
    }

    private static String frame(String... fields) {
        String body = String.join("\u001c", fields) + "\u0003";
        return "\u0002" + body + RenvaNixCommon.lrc(body);
    }

    // L1: exchange writes the request and hands back the terminal's reply frame, past its ACK.
    @Test
    public void exchangeGetsTheReplyFrame() throws Exception {
        Terminal terminal = new Terminal("tcp");
        try {
            System.setProperty("serialport.L1", "" + terminal.start(0));
            ExternalClass.setExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR7000, new Object());
            UsbPosConnection pos = new UsbPosConnection(new UartConnection("L1", "9600,N,8,1"));
            assertEquals(0, pos.open());

            StringBuffer reply = new StringBuffer();
            int length = pos.exchange(frame("T00", "1.64", "01", "1234", "", "E1"), reply);
            String text = reply.toString();
            assertEquals(text.length(), length);
            assertTrue(text.startsWith("\u0002"));
            assertEquals(RenvaNixCommon.lrc(text.substring(1, length - 1)), text.charAt(length - 1));
            assertTrue(text, text.contains("\u001cT01\u001c1.64\u001c000000\u001c"));

            // the terminal now waits for the ACK that nothing sends: a receive times out
            assertEquals(-2, pos.recvData(new StringBuffer(), 200));
            pos.close();
        } finally {
            terminal.stop();
        }
    }
}
