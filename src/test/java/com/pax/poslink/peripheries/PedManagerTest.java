/*
 * Checks PedManager's keypad-layout call in both its key-record form and its view-map form, then
 * checks the bytes that KeyLayoutSender.buildKeyLayout produces from the same key records.
 */
package com.pax.poslink.peripheries;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.pax.poslink.device.KeyLayoutSender;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PedManagerTest {

    @Test
    public void setsTheKeypadLayoutAsSixteenByteKeyRecords() {
        // Each PedKeyInfo is a key code plus four ints. The first record uses distinct byte values
        // so that each field's place in the output can be seen.
        List<PedManager.PedKeyInfo> keys = Arrays.asList(
                new PedManager.PedKeyInfo(PedManager.KeyCode.KEYCODE_1, 0x0102, 0x0304, 0x05060708, 90),
                new PedManager.PedKeyInfo(PedManager.KeyCode.KEYCODE_ENTER, 10, 20, 30, 40));
        PedManager ped = PedManager.getInstance(RuntimeEnvironment.getApplication());
        // The terminal's PED class has no name in this code, so the layout goes no further than
        // the sender; both forms must still get there without failing.
        ped.setPedKeyBoardLayout(true, keys);
        ped.setPedKeyBoardLayout(false, Collections.singletonMap(PedManager.KeyCode.KEYCODE_0,
                new View(RuntimeEnvironment.getApplication())));

        byte[] layout = KeyLayoutSender.buildKeyLayout(keys);
        // The 256 bytes hold sixteen records of 16 bytes each, and records past the given keys
        // stay zero.
        assertEquals(256, layout.length);
        // Worked record: the character '1', then 0x0102 and 0x0304 as two big-endian bytes each,
        // then 0x05060708 and 90 as four bytes each. That makes 13 bytes, followed by three zero
        // bytes of padding.
        assertArrayEquals(new byte[]{'1', 1, 2, 3, 4, 5, 6, 7, 8, 0, 0, 0, 90, 0, 0, 0},
                Arrays.copyOfRange(layout, 0, 16));
        // The second record, for ENTER, starts with 0x0D.
        assertEquals(0x0D, layout[16]);
        assertArrayEquals(new byte[16], Arrays.copyOfRange(layout, 32, 48));
    }
}
