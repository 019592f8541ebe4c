/*
 * Tests RenvaNixScanDecoder on camera frames rendered by ZXing from text. It covers synchronous
 * decoding, turning formats off and on, and asynchronous decoding whose callback runs on an
 * executor thread. Each test takes the shared decoder and calls init with the frame size before
 * decoding.
 */
package com.pax.poslink.peripheries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RenvaNixScanDecoderTest {
    private static final int WIDTH = 400;
    private static final int HEIGHT = 100;

    // A camera frame's luminance plane showing the barcode.
    private static byte[] frame(String content, BarcodeFormat format) throws Exception {
        // The matrix is rendered at exactly WIDTH by HEIGHT, so it fills the whole frame whose
        // size init is given.
        BitMatrix matrix = new MultiFormatWriter().encode(content, format, WIDTH, HEIGHT);
        byte[] frame = new byte[WIDTH * HEIGHT];
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                // Set modules become luminance 0 and the rest become 255. Pixels are stored one
                // byte each, row by row, at y * WIDTH + x.
                frame[y * WIDTH + x] = matrix.get(x, y) ? 0 : (byte) 255;
            }
        }
        return frame;
    }

    private static RenvaNixScanDecoder decoder() {
        RenvaNixScanDecoder decoder = RenvaNixScanDecoder.getInstance(RuntimeEnvironment.getApplication());
        // init takes the same width and height that frame() renders and must return true.
        assertTrue(decoder.init(WIDTH, HEIGHT));
        return decoder;
    }

    @Test
    public void decodesTheBarcodeInACameraFrame() throws Exception {
        RenvaNixScanDecoder.DecodeResult result = decoder().decode(frame("K4-TEST", BarcodeFormat.CODE_128));
        // Code 128 is reported as "C128", the same name that disableFormat and enableFormat take.
        assertEquals("C128", result.getFormat());
        assertEquals("K4-TEST", result.getContent());
    }

    @Test
    public void disablesFormatsByCodecOrByUpcAlias() throws Exception {
        RenvaNixScanDecoder decoder = decoder();
        byte[] code128 = frame("K4-TEST", BarcodeFormat.CODE_128);
        decoder.disableFormat("C128");
        // With the format turned off, decode still returns a result object, only with null
        // content.
        assertNull(decoder.decode(code128).getContent());
        decoder.enableFormat("C128");
        assertEquals("K4-TEST", decoder.decode(code128).getContent());

        // Disabled twice, enabled once: UPC-A is on again.
        decoder.disableFormat("UPC-A");
        decoder.disableFormat("UPC-A");
        assertNull(decoder.decode(frame("012345678905", BarcodeFormat.UPC_A)).getFormat());
        // UPC-E is still read while UPC-A is off, so turning off UPC-A leaves UPC-E decoding on.
        RenvaNixScanDecoder.DecodeResult upcE = decoder.decode(frame("01234565", BarcodeFormat.UPC_E));
        assertEquals("UPC-E", upcE.getFormat());
        assertEquals("01234565", upcE.getContent());
        decoder.enableFormat("UPC-A");
        assertEquals("UPC-A", decoder.decode(frame("012345678905", BarcodeFormat.UPC_A)).getFormat());
        decoder.release();
    }

    @Test
    public void asyncDecodeAnswersOnThePrimaryExecutor() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<String> content = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        // The callback records the content and its own thread, then counts down the latch that the
        // test thread waits on for up to ten seconds.
        decoder().asyncDecode(frame("K8-TASK", BarcodeFormat.CODE_128), result -> {
            content.set(result.getContent());
            thread.set(Thread.currentThread());
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("K8-TASK", content.get());
        // The callback has to run on the thread named "PrintThread-3", not on the test thread.
        assertEquals("PrintThread-3", thread.get().getName());
    }
}
