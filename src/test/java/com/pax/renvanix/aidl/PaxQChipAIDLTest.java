/*
 * Binds to a payment app's QChip service through the PaxQChipAIDL singleton and checks each answer
 * of doQchip: a served mode, a mode the app lacks, and an app with no modes left. Stopping
 * detection clears the listener the app held, and disconnecting clears the connected flag. The
 * record helper is also used by FindPaymentAppTest.
 */
package com.pax.renvanix.aidl;

import static com.pax.renvanix.aidl.PaymentApps.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pax.us.pay.std.ecr.QChipListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import terminal.PaymentApp;

/** H3: QChip detection started and stopped through the payment app's QChip service. */
@RunWith(RobolectricTestRunner.class)
public class PaxQChipAIDLTest {
    /**
     * Returns a list that the callback fills with "connect", an error message, or "disconnect"
     * with the flag; the callback itself is handed back through the one-slot array.
     */
    static List<String> record(PaxQChipAIDL.ConnectCallback[] callback) {
        List<String> seen = new ArrayList<>();
        callback[0] = new PaxQChipAIDL.ConnectCallback() {
            @Override
            public void onConnect() {
                seen.add("connect");
            }

            @Override
            public void onError(String message) {
                seen.add(message);
            }

            @Override
            public void onDisconnect(boolean connected) {
                seen.add("disconnect " + connected);
            }
        };
        return seen;
    }

    @Test
    public void detectStartsInAServedModeAndStops() throws Exception {
        PaxQChipAIDL.instance = null;
        PaymentApp app = install("com.example.pay", PaymentApp.BRIDGE, PaymentApp.QCHIP);
        PaxQChipAIDL.ConnectCallback[] callback = new PaxQChipAIDL.ConnectCallback[1];
        List<String> seen = record(callback);
        PaxQChipAIDL qchip = PaxQChipAIDL.getInstance(RuntimeEnvironment.getApplication());
        qchip.connect(callback[0]);
        // The bind completes on the main looper, so onConnect runs only once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[connect]", seen.toString());

        QChipListener listener = () -> null;
        assertEquals("SUCC", qchip.doQchip((byte) 2, listener));
        // The app holds the very listener object that was passed in.
        assertSame(listener, app.qchipListener);
        assertEquals("ERROR:BroadPOS does not support this Detect mode.", qchip.doQchip((byte) 9, listener));
        qchip.stopQChip();
        assertNull(app.qchipListener);
        // With no modes left, even mode 2, which was served above, gets the not-supported error.
        app.qchipModes.clear();
        assertEquals("ERROR:BROADPOS NOT SUPPORT.", qchip.doQchip((byte) 2, listener));
        qchip.disconnect();
        assertFalse(qchip.connected);
    }
}
