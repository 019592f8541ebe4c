/*
 * Runs ProcessAIDL against a payment app installed through PaymentApps.install and checks both the
 * replies and what the app recorded. Requests are queued in requestsList, process runs on a worker
 * thread, and the reply lands in response as fields split by the 0x1C character, or in responses
 * for uploads. The shared MessengerConnection instance is cleared first so no connection left by
 * an earlier test is reused.
 */
package com.pax.poslink.aidl;

import static com.pax.renvanix.aidl.PaymentApps.install;
import static com.pax.renvanix.aidl.PaymentApps.onWorker;
import static com.pax.renvanix.aidl.PaymentApps.sale;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pax.renvanix.ProcessTransResult;
import com.pax.renvanix.aidl.MessengerConnection;
import com.pax.renvanix.aidl.PaxAIDLConnection;
import com.pax.renvanix.aidl.PaymentApps;
import com.pax.renvanix.device.ProtocolType;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import terminal.Commands;
import terminal.PaymentApp;

/** H1: payments and resource uploads over the payment app's bridge, and a payment cancelled. */
@RunWith(RobolectricTestRunner.class)
public class ProcessAIDLTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void saleThenCancelOverTheBridge() throws Exception {
        MessengerConnection.instance = null;
        PaymentApp app = install("com.example.pay", PaymentApp.BRIDGE, PaymentApp.MESSENGER);
        ProcessAIDL process = new ProcessAIDL(new PaxAIDLConnection(RuntimeEnvironment.getApplication(), ""));
        process.requestsList.add(sale("1500", "E1"));
        assertEquals(ProcessTransResult.ProcessTransResultCode.OK, onWorker(process::process).Code);
        // Field 0 is T01, field 2 is 000000 and field 6 is the 1500 the sale asked for.
        String[] reply = process.response.split("\u001c");
        assertEquals("T01", reply[0]);
        assertEquals("000000", reply[2]);
        assertEquals("1500", reply[6]);

        // Makes the app hold the next sale, so the cancel can reach it while it waits.
        app.commands.holdMs = 10000;
        CountDownLatch paying = new CountDownLatch(1);
        Commands.Handler sale = app.commands.handlers.get("T00");
        // Wraps the existing T00 handler so the latch opens once the second sale reaches the app,
        // then answers as before.
        app.commands.handlers.put("T00", (request, link) -> {
            paying.countDown();
            return sale.answer(request, link);
        });
        // The second run goes on its own thread so this one can wait for the sale to arrive and
        // then call CancelTrans; get waits up to five seconds for process to return.
        FutureTask<ProcessTransResult> second = PaymentApps.start(process::process);
        assertTrue(paying.await(5, TimeUnit.SECONDS));
        process.CancelTrans();
        second.get(5, TimeUnit.SECONDS);
        assertEquals("100001", process.response.split("\u001c")[2]);
        // Only the first sale is in the app's batch, the cancelled one is not.
        assertEquals(1, app.commands.batch.size());
        process.close();
    }

    @Test
    public void resourceFileUploadedInChunks() throws Exception {
        MessengerConnection.instance = null;
        PaymentApp app = install("com.example.pay", PaymentApp.BRIDGE);
        File file = folder.newFile("logo.bin");
        byte[] data = new byte[5000];
        // A fixed seed gives the same 5000 bytes on every run.
        new Random(3).nextBytes(data);
        Files.write(file.toPath(), data);
        ProcessAIDL process = new ProcessAIDL(new PaxAIDLConnection(RuntimeEnvironment.getApplication(), ""));
        String chunk = "A18," + file.getPath() + ",LOGO,0,3000";
        // The same request is queued twice, and the app ends up with all 5000 bytes under LOGO.
        process.requestsList.add(chunk);
        process.requestsList.add(chunk);
        assertEquals("SUCC", onWorker(process::process).Msg);
        assertArrayEquals(data, app.commands.uploads.get("LOGO"));

        // With the PJ protocol the request drops its last field; responses holds one entry for
        // each of the two queued requests.
        process.protocolType = ProtocolType.PROTOCOL_TYPE_PJ;
        chunk = "A18," + file.getPath() + ",ICON,0";
        process.requestsList.set(0, chunk);
        process.requestsList.set(1, chunk);
        assertEquals("SUCC", onWorker(process::process).Msg);
        assertArrayEquals(data, app.commands.uploads.get("ICON"));
        assertEquals(2, process.responses.size());
    }
}
