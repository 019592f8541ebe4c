/*
 * Shows that, for a payment app at version 0, a cancel sent while the sale is held still reaches
 * the app through the messenger link. A wrapped T00 handler opens a latch when the sale reaches
 * the app, so the cancel goes out only after that point.
 */
package com.pax.renvanix.aidl;

import static com.pax.renvanix.aidl.PaymentApps.install;
import static com.pax.renvanix.aidl.PaymentApps.onWorker;
import static com.pax.renvanix.aidl.PaymentApps.sale;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import terminal.Commands;
import terminal.PaymentApp;

/** H4: an older payment app (version 0) takes its cancel through the messenger link. */
@RunWith(RobolectricTestRunner.class)
public class MessengerConnectionTest {
    @Test
    public void olderAppCancelsThroughTheMessenger() throws Exception {
        // Clears the shared instance so this test binds afresh.
        MessengerConnection.instance = null;
        PaymentApp app = install("com.example.pay", PaymentApp.BRIDGE, PaymentApp.MESSENGER);
        app.versionName = 0;
        app.commands.holdMs = 10000;
        CountDownLatch paying = new CountDownLatch(1);
        Commands.Handler sale = app.commands.handlers.get("T00");
        // Wraps the existing sale handler so it signals the latch and then answers as before.
        app.commands.handlers.put("T00", (request, link) -> {
            paying.countDown();
            return sale.answer(request, link);
        });
        PaxAIDLConnection link = new PaxAIDLConnection(RuntimeEnvironment.getApplication(), "");
        assertEquals("SUCC", onWorker(() -> link.connect(5000)));

        // Unlike onWorker, start returns at once, so the test thread can cancel while the sale is
        // held.
        FutureTask<String> reply = PaymentApps.start(() -> link.doCommunication(sale("500", "E1")));
        assertTrue(paying.await(5, TimeUnit.SECONDS));
        assertTrue(link.cancelTrans());
        // Field 3 is the result code; 100001 together with an empty batch means the sale was
        // cancelled, not recorded.
        assertEquals("100001", reply.get(5, TimeUnit.SECONDS).split("\u001c")[3]);
        assertEquals(0, app.commands.batch.size());

        // connect returns once the messenger service is bound
        link.messengerConnection.disconnect();
        assertEquals("SUCC", onWorker(() -> link.messengerConnection.connect("com.example.pay")));
        link.disconnect();
    }
}
