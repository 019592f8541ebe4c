/*
 * Uploads a 2500-byte file in three A18 requests over HTTP and checks that the terminal
 * reassembled it. It then starts a sale that the terminal holds for 10 seconds and cancels it from
 * the first status report.
 */
package com.pax.renvanix;

import static com.pax.renvanix.Links.payment;
import static com.pax.renvanix.Links.process;
import static com.pax.renvanix.Links.reply;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import terminal.Terminal;

/** D4: a resource file uploaded in A18 chunks; a payment cancelled while the terminal waits. */
public class UploadAndCancelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void uploadInChunksThenCancel() throws Exception {
        File file = folder.newFile("font.bin");
        byte[] data = new byte[2500];
        // The fixed seed 7 gives the same file content on every run.
        new Random(7).nextBytes(data);
        Files.write(file.toPath(), data);
        Terminal http = new Terminal("http");
        try {
            int port = http.start(0);
            // With 1000-byte chunks, the 2500 bytes need 1000 + 1000 + 500, so three identical
            // requests give three responses.
            String chunk = "A18," + file.getPath() + ",FONT,0,1000";
            ProcessBase upload = process("HTTP", port, null, chunk, chunk, chunk);
            assertEquals("SUCC", upload.process().Msg);
            assertEquals(3, upload.responses.size());
            assertArrayEquals(data, http.commands.uploads.get("FONT"));

            http.commands.holdMs = 10000;
            ProcessBase sale = process("HTTP", port, null, payment("T00", "01", "500", "", "E1", "", "REPORTSTATUS=1"));
            // REPORTSTATUS=1 turns on status reports; cancelling on the first one must end the
            // sale well before the 10-second hold, which the 5-second bound checks.
            sale.reportStatusListener = status -> sale.CancelTrans();
            long start = System.currentTimeMillis();
            assertEquals("SUCC", sale.process().Msg);
            assertTrue(System.currentTimeMillis() - start < 5000);
            assertEquals("100001", reply(sale)[2]);
            // An empty batch shows that the cancelled sale was not recorded.
            assertEquals(0, http.commands.batch.size());
        } finally {
            http.stop();
        }
    }
}
