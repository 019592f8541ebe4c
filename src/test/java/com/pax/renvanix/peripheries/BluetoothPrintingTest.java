/*
 * Drives RenvaNixBluetoothPrinter with print jobs and reads back the bytes it wrote. PaxGLComm
 * keeps these bytes in a file named by the printer's MAC under the folder given in
 * OUT_DIR_PROPERTY. Text, bitmaps and barcodes arrive as raster strips, and strips parses them
 * into rows of dots so tests can count dark dots, check where a bitmap lands, or decode a code
 * with zxing. Each test gets a fresh printer singleton in setUp, and tearDown disconnects it and
 * clears the property.
 */
package com.pax.renvanix.peripheries;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;
import com.google.zxing.qrcode.QRCodeReader;
import com.pax.gl.commhelper.IComm;
import com.pax.gl.commhelper.ICommBt;
import com.pax.gl.commhelper.impl.PaxGLComm;
import com.pax.gl.extprinter.entity.BarcodeLine;
import com.pax.gl.extprinter.entity.EAlign;
import com.pax.gl.extprinter.exception.PrintException;
import com.pax.poslink.peripheries.SyncPrintTask;
import com.pax.poslink.peripheries.ProcessResult;
import com.pax.poslink.peripheries.RenvaNixPrinter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** Jobs F1 to F4: each reads what the printer stand-in received. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BluetoothPrintingTest {
    /**
     * The MAC names both the printer and the output file that received() reads.
     */
    static final String MAC = "00:11:22:AA:BB:CC";
    /**
     * The feed that closes each job checked here: a second print argument of 1 or 0 is followed by
     * three more bytes ending in that value, and -1 by nothing.
     */
    static final byte[] FEED_175 = {0x1B, 0x4A, (byte) 175};

    @Rule
    public TemporaryFolder out = new TemporaryFolder();
    RenvaNixBluetoothPrinter printer;

    @Before
    public void setUp() {
        // Points the output at the temporary folder before the printer is built, so received()
        // reads only what this test sent.
        System.setProperty(PaxGLComm.OUT_DIR_PROPERTY, out.getRoot().getPath());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Resetting the singleton makes getInstance build a new printer with this MAC instead of
        // reusing one from another test.
        RenvaNixBluetoothPrinter.instance = null;
        printer = RenvaNixBluetoothPrinter.getInstance(RuntimeEnvironment.getApplication()).setMacAddress(MAC);
    }

    @After
    public void tearDown() {
        printer.disconnectPrinter();
        // Clearing the property keeps later tests from writing into this test's folder.
        System.clearProperty(PaxGLComm.OUT_DIR_PROPERTY);
    }

    @Test
    public void printsTextThroughBluetooth() throws Exception {
        assertNull(await(l -> printer.print("Hello printer\nTotal 12.50", 1, l)));
        byte[] got = received();
        // The first five bytes are fixed; the fifth is 0 here, while the CENTER-aligned JAN13 line
        // below has 1 in the same place.
        assertArrayEquals(new byte[]{0x1B, 0x40, 0x1B, 0x61, 0x00}, Arrays.copyOf(got, 5));
        List<int[][]> strips = strips(got);
        // The two text lines come out as one raster strip 384 dots wide, and more than 200 dark
        // dots shows that text was drawn.
        assertEquals(1, strips.size());
        assertEquals(384, strips.get(0)[0].length);
        assertTrue(darkDots(strips.get(0)) > 200);
        // The second argument, 1, appears as the last byte after the feed.
        assertTrue(endsWith(got, concat(FEED_175, new byte[]{0x1D, 0x56, 1})));
    }

    @Test
    public void printsBitmapWithGreyAndCutsAndBlocks() throws Exception {
        // Gray 300 shows up in the output only as the 7-byte sequence ending in 4, found after the
        // first byte.
        printer.setGray(300);
        printer.setTypeFace(Typeface.SERIF);
        Bitmap black = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.BLACK);
        assertNull(await(l -> printer.print(black, 0, l, 1)));
        byte[] got = received();
        assertTrue(indexOf(got, new byte[]{0x1D, 0x28, 0x4B, 0x02, 0x00, 0x31, 4}) > 0);
        int[][] rows = strips(got).get(0);
        assertEquals(40, rows.length);
        // The 100-dot-wide black bitmap covers dots 141 to 240 of the row, exactly one hundred
        // dots, with white on both sides.
        assertEquals(0, rows[0][140]);
        assertEquals(1, rows[0][141]);
        assertEquals(1, rows[0][240]);
        assertEquals(0, rows[0][241]);
        // The second argument, 0, ends the job with 0 where the text job ended with 1.
        assertTrue(endsWith(got, concat(FEED_175, new byte[]{0x1D, 0x56, 0})));

        // A blocking print: the listener has its answer when run() returns.
        CompletableFuture<String> result = new CompletableFuture<>();
        // SyncPrintTask.run blocks until the listener is called, so getNow sees "ok" and not the
        // "pending" default.
        new SyncPrintTask(printer, new RenvaNixPrinter.PrintListener() {
            public void onSuccess() { result.complete("ok"); }
            public void onError(ProcessResult r) { result.complete(r.code); }
        }, "Thanks", -1).run();
        assertEquals("ok", result.getNow("pending"));
        // The -1 argument gives a job that ends at the feed with no further bytes.
        assertTrue(endsWith(received(), FEED_175));

        printer.disconnectPrinter();
        // After disconnectPrinter, the shared commBt link reports DISCONNECTED.
        assertEquals(IComm.EConnectStatus.DISCONNECTED, RenvaNixBluetoothPrinter.commBt.getConnectStatus());
    }

    @Test
    public void printsQrCodeFromPrintData() throws Exception {
        assertNull(await(l -> printer.print("Scan me\n@BARCODE,7,8,11,hello world", -1, l)));
        // The first strip, turned into an image, must decode as a QR code to the text after the
        // last comma.
        assertEquals("hello world", new QRCodeReader().decode(image(strips(received()).get(0))).getText());

        // A barcode that its type's checks refuse fails the print with the barcode error.
        assertEquals(ProcessResult.CODE_PRINTER_BAR_ERROR, await(l -> printer.print("@BARCODE,3,1,5,12345", -1, l)).code);
    }

    /** A Code 128 code of the longest length it takes, wider than the paper as drawn first, still reads back. */
    @Test
    public void printsLongCode128ThatReadsBack() throws Exception {
        // Only the first strip is decoded, so all 26 letters must fit in one strip.
        assertNull(await(l -> printer.print("@BARCODE,2,1,26,ABCDEFGHIJKLMNOPQRSTUVWXYZ", -1, l)));
        assertEquals("ABCDEFGHIJKLMNOPQRSTUVWXYZ", new Code128Reader().decode(image(strips(received()).get(0))).getText());
    }

    @Test
    public void sdkSendsBarcodeLinesAndCutsTallBitmapsIntoStrips() throws Exception {
        assertTrue(RenvaNixBluetoothPrinter.connectPrinter(null));
        BarcodeLine line = new BarcodeLine("4006381333931", BarcodeLine.EBarcodeType.JAN13, EAlign.CENTER);
        line.setWidth(3);
        line.setHeight(80);
        // The static extPrinter writes to the same output file, so its bytes are compared exactly.
        RenvaNixBluetoothPrinter.extPrinter.print(line);
        // Width 3 and height 80 appear as bytes in the sequence, and the 12 before the data counts
        // the 12 digits sent; the final digit 1 of the 13 given is not sent.
        byte[] expected = concat(new byte[]{0x1B, 0x40, 0x1B, 0x61, 0x01, 0x1D, 0x77, 3, 0x1D, 0x68, 80, 0x1D, 0x48, 2, 0x1D, 0x6B, 0x43, 12},
                "400638133393".getBytes());
        assertArrayEquals(expected, received());
        // Code 128 data goes after the code set selector "{B", which its length counts.
        RenvaNixBluetoothPrinter.extPrinter.print(new BarcodeLine("ORD-42", BarcodeLine.EBarcodeType.CODE128, EAlign.LEFT));
        // The length 8 counts the two selector characters plus the six of "ORD-42".
        assertTrue(endsWith(received(), concat(new byte[]{0x1D, 0x6B, 0x49, 8}, "{BORD-42".getBytes())));
        try {
            RenvaNixBluetoothPrinter.extPrinter.print(new BarcodeLine("12AB", BarcodeLine.EBarcodeType.UPC_A, EAlign.LEFT));
            fail();
        } catch (PrintException e) {
            // UPC-A data containing letters is refused with error code -2 instead of being
            // written.
            assertEquals(-2, e.getErrCode());
        }

        // Rows 195 to 215 are dark, so the first strip runs on to the blank row 216.
        Bitmap tall = Bitmap.createBitmap(383, 450, Bitmap.Config.ARGB_8888);
        tall.eraseColor(Color.WHITE);
        for (int y = 195; y <= 215; y++) {
            tall.setPixel(10, y, Color.BLACK);
        }
        assertNull(await(l -> printer.print(tall, -1, l)));
        List<int[][]> strips = strips(received());
        // The strips add up to 450 rows: 216 in the first, which ran past the dark rows, then 200,
        // then the 34 left over.
        assertEquals(Arrays.asList(216, 200, 34), Arrays.asList(strips.get(0).length, strips.get(1).length, strips.get(2).length));
    }

    @Test
    public void linkErrorsGiveBluetoothCodes() throws Exception {
        // Without a Bluetooth link, a reset of the printer's link does nothing.
        ICommBt link = RenvaNixBluetoothPrinter.commBt;
        // A null commBt must make reset do nothing; the link is put back afterwards so tearDown
        // can disconnect it.
        RenvaNixBluetoothPrinter.commBt = null;
        RenvaNixBluetoothPrinter.extPrinter.reset();
        RenvaNixBluetoothPrinter.commBt = link;

        // The printer cannot be reached: its folder is a plain file.
        printer.disconnectPrinter();
        // A plain file where the folder should be keeps the link from opening, and the listener
        // gets CODE_BLUETOOTH_ERR_CONN.
        System.setProperty(PaxGLComm.OUT_DIR_PROPERTY, out.newFile().getPath());
        assertEquals(ProcessResult.CODE_BLUETOOTH_ERR_CONN, await(l -> printer.print("x", -1, l)).code);

        // The printer takes the link but no data: a send error.
        System.setProperty(PaxGLComm.OUT_DIR_PROPERTY, out.getRoot().getPath());
        // On Linux, /dev/full can be opened, but every write to it fails, so the link opens and
        // the send fails.
        Files.createSymbolicLink(new File(out.getRoot(), MAC).toPath(), Paths.get("/dev/full"));
        ProcessResult result = await(l -> printer.print("x", -1, l));
        assertEquals(ProcessResult.CODE_BLUETOOTH_ERR_SEND, result.code);
        assertEquals(ProcessResult.MESSAGE_BLUETOOTH_ERR_SEND, result.message);
    }

    /** Runs a print and waits for its listener: null on success, else the error. */
    static ProcessResult await(Consumer<RenvaNixPrinter.PrintListener> print) throws Exception {
        // The future keeps the first outcome; get waits at most 20 seconds and then throws
        // TimeoutException.
        CompletableFuture<ProcessResult> done = new CompletableFuture<>();
        print.accept(new RenvaNixPrinter.PrintListener() {
            public void onSuccess() { done.complete(null); }
            public void onError(ProcessResult result) { done.complete(result); }
        });
        return done.get(20, TimeUnit.SECONDS);
    }

    byte[] received() throws Exception {
        // Reads the whole MAC-named file in the output folder.
        return Files.readAllBytes(new File(out.getRoot(), MAC).toPath());
    }

    /** The raster images (GS v 0) in the bytes, as rows of dots (1 dark). */
    static List<int[][]> strips(byte[] b) {
        List<int[][]> strips = new ArrayList<>();
        // Each search starts where the previous strip's data ended, so data bytes inside a strip
        // are never mistaken for a header.
        for (int i = indexOf(b, new byte[]{0x1D, 0x76, 0x30, 0}); i >= 0; i = indexOf(b, new byte[]{0x1D, 0x76, 0x30, 0}, i)) {
            // After the 4 marker bytes come the width in bytes and the height in rows, each 2
            // bytes, low byte first; width bytes 48, 0 give 48 bytes, so 384 dots.
            int bytesPerRow = (b[i + 4] & 0xFF) | (b[i + 5] & 0xFF) << 8;
            int[][] rows = new int[(b[i + 6] & 0xFF) | (b[i + 7] & 0xFF) << 8][bytesPerRow * 8];
            i += 8;
            for (int[] row : rows) {
                for (int x = 0; x < row.length; x++) {
                    // Dots are read most significant bit first, so dot 141 is bit 7 - 5 = 2 of
                    // byte 17.
                    row[x] = (b[i + x / 8] >> (7 - x % 8)) & 1;
                }
                i += bytesPerRow;
            }
            strips.add(rows);
        }
        return strips;
    }

    /** Rows of dots as an image that zxing reads. */
    static BinaryBitmap image(int[][] rows) {
        // Assumes at least one row and takes the width from the first row.
        int[] pixels = new int[rows.length * rows[0].length];
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[0].length; x++) {
                pixels[y * rows[0].length + x] = rows[y][x] == 1 ? Color.BLACK : Color.WHITE;
            }
        }
        // HybridBinarizer turns the pixels back into black and white for the zxing readers.
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(rows[0].length, rows.length, pixels)));
    }

    static int darkDots(int[][] rows) {
        int n = 0;
        for (int[] row : rows) {
            for (int dot : row) {
                // Each dot is 0 or 1, so the sum is the number of dark dots.
                n += dot;
            }
        }
        return n;
    }

    static int indexOf(byte[] b, byte[] part) {
        return indexOf(b, part, 0);
    }

    static int indexOf(byte[] b, byte[] part, int from) {
        // Returns -1 when part is longer than b, because the loop body never runs.
        for (int i = from; i <= b.length - part.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(b, i, i + part.length), part)) {
                return i;
            }
        }
        return -1;
    }

    static boolean endsWith(byte[] b, byte[] end) {
        // Returns false when end is longer than b, before any copy is made.
        return b.length >= end.length && Arrays.equals(Arrays.copyOfRange(b, b.length - end.length, b.length), end);
    }

    static byte[] concat(byte[] a, byte[] b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(a);
        out.writeBytes(b);
        return out.toByteArray();
    }
}
