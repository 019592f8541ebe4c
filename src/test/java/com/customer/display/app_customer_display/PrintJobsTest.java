/*
 * Checks the print methods on the activity's channel end to end: each test builds a request from
 * header(), body() and a settings map, expects the OK reply, then reads the file that the
 * Bluetooth print wrote under the Bluetooth address in the temporary output folder. printedLines
 * turns that file into a count of text lines by summing the heights of its image blocks and
 * dividing by the pixel height of one line of the monospace font at the converter's text size.
 * start points the output property at this test's folder, turns Bluetooth on and clears the static
 * printer instance before the activity is built, and stop undoes the property. Other tests run the
 * same jobs on the terminal's own printer over TCP and check the error replies for bad settings,
 * missing or malformed fields, and a printer that cannot be used.
 */
package com.customer.display.app_customer_display;

import static com.customer.display.app_customer_display.Channel.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.pax.gl.commhelper.impl.PaxGLComm;
import com.pax.poslink.peripheries.ProcessResult;
import com.pax.poslink.peripheries.RenvaNixPrinter;
import com.pax.poslink.print.PrintDataConverter;
import com.pax.renvanix.CommSetting;
import com.pax.renvanix.peripheries.RenvaNixBluetoothPrinter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import terminal.Terminal;

/**
 * G3 to G7: each print job through the channel reaches the Bluetooth printer stand-in; the height
 * of what it printed is its layout's line count (text lines of one height each).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintJobsTest {
    /**
     * The Bluetooth output file is named after this address, so both printedLines and the final
     * check of badPrintRequestsAreAnswered look for a file of exactly this name.
     */
    static final String MAC = "00:11:22:AA:BB:CC";
    /**
     * Compared as a whole string against each reply, so spacing and key order in the success reply
     * matter.
     */
    static final String OK = "{\"code\":0,\"message\":\"OK\"}";

    @Rule
    public TemporaryFolder out = new TemporaryFolder();
    Channel app;

    /**
     * Runs before each test; the activity is built last, after the property, the adapter state and
     * the static field are set.
     */
    @Before
    public void start() {
        System.setProperty(PaxGLComm.OUT_DIR_PROPERTY, out.getRoot().getPath());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // A static field keeps whatever an earlier test in the same run left in it; clearing it
        // makes each test start without a printer instance.
        RenvaNixBluetoothPrinter.instance = null;
        app = new Channel();
    }

    @After
    public void stop() {
        app.close();
        // Without this the property would still name this test's temporary folder, which is gone
        // after the test.
        System.clearProperty(PaxGLComm.OUT_DIR_PROPERTY);
    }

    static HashMap<String, Object> header() {
        // badPrintRequestsAreAnswered removes the date field from a copy of this map and expects
        // kitchenOrderRestaurant to answer with an invalid request.
        return map("title", "Cafe Uno", "address1", "1 Main St", "address2", "Springfield", "phone", "555-0100",
                "voucherNumber", "V-17", "station", "POS 2", "clientName", "Ann", "cashierName", "Bob", "date", "2026-01-02");
    }

    /** Two products: the first with a detail, the second with a discount. */
    static HashMap<String, Object> body() {
        // The totals agree with the products: 5.00 + 2.50 = 7.50 subtotal, then 7.50 + 0.60 tax +
        // 1.00 tip - 0.50 discount = 8.60 total.
        return map("products", new ArrayList<>(Arrays.asList(
                        map("name", "Espresso", "detail", "double", "quantity", "2", "price", "2.50", "discount", "", "total", "5.00"),
                        map("name", "Croissant", "detail", "", "quantity", "1", "price", "3.00", "discount", "0.50", "total", "2.50"))),
                "subtotal", "7.50", "tax", "0.60", "tip", "1.00", "discount", "0.50", "total", "8.60");
    }

    static HashMap<String, Object> print(Object settings, HashMap<String, Object> receiptData) {
        // Every print method reads these three keys; receiptData may be null, which
        // badPrintRequestsAreAnswered uses for its missing-parameter reply.
        return map("deviceConfig", map("timeout", 0), "settings", settings, "receiptData", receiptData);
    }

    static HashMap<String, Object> bluetooth() {
        // Type 1 is the Bluetooth printer and needs the address; printedLines measures lines with
        // a monospace typeface of style 1, the same number as typeface here, and cutMode 1 is what
        // puts the three closing bytes that printedLines checks at the file's end.
        return map("type", 1, "typeface", 1, "greyLevel", 500, "cutMode", 1, "macAddress", MAC);
    }

    /** The printed height in text lines; the print ends with the cut that cutMode 1 asks for. */
    int printedLines() throws Exception {
        byte[] b = Files.readAllBytes(new File(out.getRoot(), MAC).toPath());
        // The file must end with the cut bytes, so a print cut short or sent without cutMode fails
        // here before any counting.
        assertEquals(Arrays.asList((byte) 0x1D, (byte) 0x56, (byte) 1), Arrays.asList(b[b.length - 3], b[b.length - 2], b[b.length - 1]));
        int rows = 0;
        // The bound i + 8 <= length keeps the eight header bytes readable; on a match the next
        // four bytes are two little-endian 16-bit values, so bytes 0x30 0x00 give 48 bytes per row
        // and 0x2C 0x03 give 812 rows.
        for (int i = 0; i + 8 <= b.length; i++) {
            if (b[i] == 0x1D && b[i + 1] == 0x76 && b[i + 2] == 0x30 && b[i + 3] == 0) {
                int bytesPerRow = (b[i + 4] & 0xFF) | (b[i + 5] & 0xFF) << 8;
                int height = (b[i + 6] & 0xFF) | (b[i + 7] & 0xFF) << 8;
                rows += height;
                // Skips the block's pixel data so bytes inside it that happen to look like a
                // header are never counted; with the loop's i++ this lands on the byte after the
                // data, i + 8 + bytesPerRow * height.
                i += 7 + bytesPerRow * height;
            }
        }
        Paint paint = new Paint();
        paint.setTypeface(Typeface.create(Typeface.MONOSPACE, 1));
        paint.setTextSize(PrintDataConverter.TEXT_SIZE);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Ascent is negative, so descent minus ascent is the full line height: with ascent -23 and
        // descent 6 a line is 29 rows, and 812 rows give 28 lines.
        int lineHeight = metrics.descent - metrics.ascent;
        // Every block must be whole lines of text; a remainder means something other than
        // equal-height text lines was printed.
        assertEquals(0, rows % lineHeight);
        return rows / lineHeight;
    }

    /** G3: header (11 lines), type, amount, date, reason, employee, version (2). */
    @Test
    public void printsCashInOut() throws Exception {
        // The cash type goes as the number 2; sent as text that is not a number, the job answers
        // with the parse error that badPrintRequestsAreAnswered checks.
        assertEquals(OK, app.call("printCashInOut", print(bluetooth(), map("header", header(), "code", "C-3",
                "data", map("type", 2, "amount", "20.00", "date", "2026-01-02", "reason", "float", "employeeName", "Bob")))));
        assertEquals(18, printedLines());
    }

    /** G4: header 11, products 7, totals 5, cash footer 3, version 2. */
    @Test
    public void printsInvoice() throws Exception {
        // footerCash selects the cash footer; printRestaurantInvoice sends footerCard instead and
        // so gets the card footer.
        assertEquals(OK, app.call("printInvoice", print(bluetooth(), map("header", header(), "body", body(),
                "footerCash", map("cash", "10.00", "change", "1.40")))));
        assertEquals(28, printedLines());
    }

    /** G5: a header without address (8), the items (4), version 2. */
    @Test
    public void printsKitchenOrder() throws Exception {
        // The same header and body as the invoice, but the reply prints no totals or footer, so
        // the count is much smaller.
        assertEquals(OK, app.call("kitchenOrder", print(bluetooth(), map("header", header(), "body", body()))));
        assertEquals(14, printedLines());
    }

    /** G6: as the order ticket, with zone, table, check and name (4) and a rule. */
    @Test
    public void printsKitchenOrderRestaurant() throws Exception {
        // checkNumber goes as the integer 12 here and as the string "12" in
        // printRestaurantInvoice; both are accepted.
        assertEquals(OK, app.call("kitchenOrderRestaurant", print(bluetooth(), map("header", header(), "body", body(),
                "zoneName", "Terrace", "tableName", "T4", "checkNumber", 12, "checkName", "Ann"))));
        assertEquals(19, printedLines());
    }

    /** G7: the invoice with a card footer (rule, title, 8 filled fields) and zone to check (5 and a rule). */
    @Test
    public void printsRestaurantInvoice() throws Exception {
        // The signature is empty, so the card footer gets no line for it, which is why the footer
        // counts only its filled fields.
        HashMap<String, Object> card = map("authTitle", "APPROVED", "card", "VISA", "date", "01/02", "method", "CHIP",
                "cardNumber", "****1111", "cardHolder", "ANN", "refNumber", "000001", "authNumber", "A1", "athNtwkNm", "NET", "signature", "");
        assertEquals(OK, app.call("printRestaurantInvoice", print(bluetooth(), map("header", header(), "body", body(),
                "footerCard", card, "zoneName", "Terrace", "tableName", "T4", "tableNumber", "4", "checkNumber", "12", "checkName", "Ann"))));
        // Adds up to 41: header 11, zone to check with its rule 6, products 7, totals 5, card
        // footer 10, version 2.
        assertEquals(11 + 6 + 7 + 5 + 10 + 2, printedLines());
    }

    /** A width wider than the paper takes no more characters than fit: no line of the invoice wraps. */
    @Test
    public void wideWidthKeepsEachLineWhole() throws Exception {
        HashMap<String, Object> settings = bluetooth();
        // A width of 32 is wider than the paper takes; the count staying at the invoice's 28 shows
        // no line was split into two.
        settings.put("width", 32);
        assertEquals(OK, app.call("printInvoice", print(settings, map("header", header(), "body", body(),
                "footerCash", map("cash", "10.00", "change", "1.40")))));
        assertEquals(28, printedLines());
    }

    /** G3 to G7 on the terminal's own printer (type 0): each record lands in the terminal stand-in's printer. */
    @Test
    public void printsOnTheTerminalsPrinter() throws Exception {
        // start(0) lets the terminal pick a free port and returns it; the link settings and the
        // properties file both use that port.
        Terminal terminal = new Terminal("tcp");
        CommSetting link = new CommSetting();
        link.setType("TCP");
        link.setDestIP("127.0.0.1");
        link.setDestPort("" + terminal.start(0));
        // Written to the application's files directory, where the type 0 jobs find their link;
        // badPrintRequestsAreAnswered, without this file, gets the COMM TYPE INVALID reply.
        Files.writeString(new File(RuntimeEnvironment.getApplication().getFilesDir(), "comm.properties").toPath(),
                "type=TCP\ndestIP=127.0.0.1\ndestPort=" + link.getDestPort() + "\n");
        // One record holds the fields of all five jobs, so the same map serves every method and
        // each job reads only the keys it needs.
        HashMap<String, Object> record = map("header", header(), "body", body(), "code", "C-3",
                "data", map("type", 2, "amount", "20.00", "date", "2026-01-02", "reason", "float", "employeeName", "Bob"),
                "zoneName", "Terrace", "tableName", "T4", "tableNumber", "4", "checkNumber", "12", "checkName", "Ann");
        try {
            for (String method : Arrays.asList("printCashInOut", "printInvoice", "kitchenOrder", "kitchenOrderRestaurant", "printRestaurantInvoice")) {
                // Settings of type 0 carry no typeface, width or address; the method name is the
                // assertion message, so a failure names the job.
                assertEquals(method, OK, app.call(method, print(map("type", 0), record)));
            }
            String printed = Files.readString(new File(out.getRoot(), "terminal").toPath());
            // The header title appears once per job, so five jobs give five; split with -1 keeps a
            // trailing empty part, so "xAyA" split on "A" gives three parts and a count of 2.
            assertEquals(5, printed.split("Cafe Uno", -1).length - 1);
            assertTrue(printed.contains("Employee") && printed.contains("TOTAL") && printed.contains("Terrace"));

            // The terminal refuses empty print data; the listener gets its error.
            RenvaNixPrinter printer = new RenvaNixPrinter();
            printer.SetCommSetting(link);
            // The check after print relies on onError having run before print returns; if only
            // onSuccess ran, error[0] stays null and reading its code fails.
            ProcessResult[] error = new ProcessResult[1];
            printer.print("", 1, new RenvaNixPrinter.PrintListener() {
                public void onSuccess() { }
                public void onError(ProcessResult result) { error[0] = result; }
            });
            assertEquals("100002", error[0].code);
        } finally {
            // The terminal is started inside this test rather than in start, so it is stopped here
            // in finally even when an assertion fails.
            terminal.stop();
        }
    }

    /** The print jobs' checks: the settings, the receipt fields, and a printer that cannot be used. */
    @Test
    public void badPrintRequestsAreAnswered() throws Exception {
        HashMap<String, Object> ticket = map("header", header(), "body", body());
        // Type 1 without an address, type 2 even with one, and typeface 4 are each answered as an
        // invalid setting.
        assertEquals("{\"code\": 1, \"message\": \"Invalid setting\"}",
                app.call("kitchenOrder", print(map("type", 1), ticket)));
        assertEquals("{\"code\": 1, \"message\": \"Invalid setting\"}",
                app.call("kitchenOrder", print(map("type", 2, "macAddress", MAC), ticket)));
        assertEquals("{\"code\": 1, \"message\": \"Invalid setting\"}",
                app.call("printInvoice", print(map("type", 1, "typeface", 4, "macAddress", MAC), ticket)));
        assertEquals("{\"code\": 1, \"message\": \"Invalid request. Param 'receiptData' must be provided\"}",
                app.call("printCashInOut", print(bluetooth(), null)));
        // The parse error's own message is embedded in the reply, with its quotes escaped inside
        // the JSON string.
        assertEquals("{\"code\": 1, \"message\": \"Invalid request. For input string: \\\"abc\\\"\"}",
                app.call("printCashInOut", print(bluetooth(), map("header", header(), "code", "C-3", "data", map("type", "abc")))));
        HashMap<String, Object> noDate = header();
        noDate.remove("date");
        // Only the prefix is checked, since the text after it comes from whatever fails on the
        // missing date.
        assertTrue(app.call("kitchenOrderRestaurant", print(bluetooth(), map("header", noDate, "body", body())))
                .startsWith("{\"code\": 1, \"message\": \"Invalid request. "));

        // The terminal's printer without a link to it.
        assertEquals("{\"code\":1,\"message\":\"RENVANIX COMMSETTING ERROR: COMM TYPE INVALID (200099)\"}",
                app.call("kitchenOrder", print(map("type", 0), ticket)));
        // With Bluetooth off the job answers with its own message and code instead of printing.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertEquals("{\"code\":1,\"message\":\"Please turn on Bluetooth! (201001)\"}",
                app.call("kitchenOrder", print(bluetooth(), ticket)));
        // None of the failed jobs above created the Bluetooth output file.
        assertFalse(new File(out.getRoot(), MAC).exists());
    }
}
