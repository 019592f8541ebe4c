package com.pax.renvanix;

import static com.pax.renvanix.Links.payment;
import static com.pax.renvanix.Links.process;
import static com.pax.renvanix.Links.reply;
import static org.junit.Assert.assertEquals;

import com.pax.poslink.ExternalClass;

import org.junit.After;
import org.junit.Test;

import terminal.Terminal;

/** D3: over the serial cable, through UartConnection and the Casio port the host registered. */
public class ProcessWithCableTest {
    @After
    public void unregister() {
        ExternalClass.setExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR100, null);
        ExternalClass.setExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR7000, null);
    }

    @Test
    public void saleOverTheCableAndThePortChoice() throws Exception {
        Terminal cable = new Terminal("tcp");
        try {
            int port = cable.start(0);
            // Registering any object as the VR7000 class, and only that one, lets the link open.
            ExternalClass.setExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR7000, new Object());
            ProcessBase sale = process("UART", port, null, payment("T00", "01", "4200", "", "E1", "", ""));
            assertEquals("SUCC", sale.process().Msg);
            assertEquals("4200", reply(sale)[6]);

            // with both port classes registered, or none, UartConnection opens no port
            ExternalClass.setExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR100, new Object());
            assertEquals("CONNECT ERROR", process("UART", port, null, payment("T00", "01", "1", "", "E2", "", "")).process().Msg);
        } finally {
            cable.stop();
        }
    }
}
