/*
 * Tests RenvaNixScannerHw against a simulated barcode given in a system property as format, colon,
 * content. A read on an open scanner returns that barcode. A read that times out, and a read after
 * close, each throw a PaxScannerHwException with its own message.
 */
package com.pax.poslink.peripheries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.pax.poslink.entity.ScanResult;
import com.pax.poslink.exceptions.PaxScannerHwException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RenvaNixScannerHwTest {

    @After
    public void takeBarcodeAway() {
        // The property is process-wide, so clearing it after each test keeps the barcode away from
        // the timeout test.
        System.clearProperty("pax.scanner.barcode");
    }

    @Test
    public void readsTheBarcodeUnderTheScanner() throws Exception {
        // Split at the colon, this gives format "QR CODE" and content "K3-1234".
        System.setProperty("pax.scanner.barcode", "QR CODE:K3-1234");
        RenvaNixScannerHw scanner = RenvaNixScannerHw.getInstance(RuntimeEnvironment.getApplication());
        scanner.scanOpen();
        ScanResult result = scanner.scanRead(1);
        scanner.scanClose();
        assertEquals("QR CODE", result.getFormat());
        assertEquals("K3-1234", result.getContent());
    }

    @Test
    public void reportsTimeoutAndReadingWhileClosed() throws Exception {
        RenvaNixScannerHw scanner = RenvaNixScannerHw.getInstance(RuntimeEnvironment.getApplication());
        scanner.scanOpen();
        try {
            // No barcode is set, so this read ends with the out-of-time error rather than a
            // result.
            scanner.scanRead(0);
            fail("no barcode, so the read must time out");
        } catch (PaxScannerHwException e) {
            assertEquals("SCANNER_HW_ERR_OUT_OF_TIME", e.getMessage());
        }
        scanner.scanClose();
        try {
            // After scanClose, the same kind of read fails with the execute error instead of a
            // timeout.
            scanner.scanRead(1);
            fail("a closed scanner cannot read");
        } catch (PaxScannerHwException e) {
            assertEquals("SCANNER_HW_ERR_EXECUTE", e.getMessage());
        }
    }
}
