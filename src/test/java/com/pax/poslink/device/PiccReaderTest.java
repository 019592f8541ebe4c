/*
 * Exercises PiccReader against a simulated card whose type a system property picks. openReader
 * selects a plain Ultralight card, takes the shared reader and opens it. Each test then detects
 * the card before any other call. One test checks detection, the serial, and a written block read
 * back through a raw command. The other checks the PiccException message for a refused
 * authentication, and for detection after the field is powered off.
 */
package com.pax.poslink.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.pax.poslink.device.model.CardResponse;
import com.pax.poslink.exceptions.PiccException;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PiccReaderTest {

    private static PiccReader openReader() throws PiccException {
        // The card type is read from a process-wide property, so it has to be set before the
        // reader is opened and the card detected.
        System.setProperty("pax.picc.card", "UL");
        PiccReader reader = PiccReader.getInstance(RuntimeEnvironment.getApplication());
        reader.open();
        return reader;
    }

    @Test
    public void detectsTheCardAndReadsItsBlocks() throws Exception {
        PiccReader reader = openReader();
        // Detection with argument 1 finds no card, while 77 returns a CardResponse with a 7-byte
        // serial.
        assertNull(reader.getCardInfo((byte) 1));
        CardResponse card = reader.getCardInfo((byte) 77);
        assertEquals(7, card.serialInfo.length);
        assertArrayEquals(Arrays.copyOf(card.serialInfo, 3), Arrays.copyOf(reader.readBlock((byte) 0), 3));

        byte[] block = new byte[16];
        Arrays.fill(block, (byte) 0x5A);
        reader.writeBlock((byte) 5, block);
        // Sixteen bytes go to block 5. The raw exchange names block 5 in its second byte, and only
        // the first four bytes of its answer are compared with the written data.
        assertArrayEquals(Arrays.copyOf(block, 4), Arrays.copyOf(reader.cmdExchange(new byte[]{0x30, 5}, 20), 4));
    }

    @Test
    public void reportsReaderErrorsByKind() throws Exception {
        PiccReader reader = openReader();
        reader.getCardInfo((byte) 77);
        try {
            reader.authenticate((byte) 0x41, (byte) 4, new byte[6], new byte[4]);
            fail("Classic authentication must fail on an Ultralight");
        } catch (PiccException e) {
            assertEquals("M1 CARD AUTHENTICATION FAILURE", e.getErrMsg());
        }
        reader.powerOff();
        try {
            reader.getCardInfo((byte) 77);
            fail("no card can be detected with the field off");
        } catch (PiccException e) {
            assertEquals("RF MODULE CLOSE", e.getErrMsg());
        }
    }
}
