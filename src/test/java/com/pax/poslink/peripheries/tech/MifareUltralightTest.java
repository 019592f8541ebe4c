/*
 * Tests MifareUltralight on the three card types the simulated reader can present, chosen by a
 * system property. It covers the C type's 16-byte key authentication and page writes, the EV1's
 * 4-byte password, and the plain type's missing authentication and page bound. detect opens the
 * shared PiccReader and detects the card before MifareUltralight.get builds the wrapper.
 */
package com.pax.poslink.peripheries.tech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pax.poslink.device.PiccReader;
import com.pax.poslink.exceptions.PiccException;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MifareUltralightTest {

    private static MifareUltralight detect(String card) throws PiccException {
        System.setProperty("pax.picc.card", card);
        PiccReader reader = PiccReader.getInstance(RuntimeEnvironment.getApplication());
        reader.open();
        reader.getCardInfo((byte) 77);
        // CardInfo(9) gives a wrapper here, while CardInfo(1) gives null in the last test.
        return MifareUltralight.get(new CardInfo(9));
    }

    @Test
    public void ultralightCAuthenticatesWith3DesKeyThenWritesAndReadsPages() throws Exception {
        MifareUltralight card = detect("ULC");
        assertEquals(MifareUltralight.TYPE_ULTRALIGHT_C, card.getType());
        // After a successful 16-byte key authentication, the card accepts a page write.
        assertTrue(card.authentication("BREAKMEIFYOUCAN!".getBytes(StandardCharsets.US_ASCII)));

        byte[] data = {1, 2, 3, 4};
        card.writePage(6, data);
        // Only the first four bytes of the read are compared with the written page.
        assertArrayEquals(data, Arrays.copyOf(card.readPages(6), 4));

        // A 16-byte key that differs in its last byte returns false, while a key of the wrong
        // length throws with the message checked below.
        assertFalse(card.authentication("BREAKMEIFYOUCAN?".getBytes(StandardCharsets.US_ASCII)));
        try {
            card.authentication(new byte[15]);
            fail("a 15-byte key must be refused");
        } catch (PiccException e) {
            assertEquals("PARAMETER ERROR# Key must be 16-bytes", e.getErrMsg());
        }
    }

    @Test
    public void ev1AuthenticatesWithItsPassword() throws Exception {
        MifareUltralight card = detect("EV1");
        assertEquals(MifareUltralight.TYPE_ULTRALIGHT_EV1, card.getType());
        assertFalse(card.authentication(new byte[]{1, 2, 3, 4}));
        // The card is detected again before the second try. getInstance with a null context
        // reaches the reader that detect already opened.
        PiccReader.getInstance(null).getCardInfo((byte) 77);
        assertTrue(card.authentication(new byte[]{-1, -1, -1, -1}));
    }

    @Test
    public void plainUltralightHasNoAuthenticationAndOnlyPages0To255() throws Exception {
        assertNull(MifareUltralight.get(new CardInfo(1)));
        MifareUltralight card = detect("UL");
        assertEquals(MifareUltralight.TYPE_ULTRALIGHT, card.getType());
        try {
            card.authentication(new byte[16]);
            fail("plain Ultralight has no authentication");
        } catch (PiccException e) {
            assertEquals("DEVICES ERR NO SUPPORT", e.getErrMsg());
        }
        try {
            // Page 256 is one past the 0 to 255 range. The catch takes any Exception and then
            // requires it to be a PiccException.
            card.readPages(256);
            fail("page 256 is out of bounds");
        } catch (Exception e) {
            assertTrue(e instanceof PiccException);
        }
    }
}
