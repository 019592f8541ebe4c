/*
 * Checks PrintBarcode.generateBarcode on comma-separated specs whose second to fifth fields are
 * the type code, size, data length and data, as the expected messages show. It also checks that
 * BarcodeRenderer draws every module of a Code 128 symbol. Refused specs go through refused, which
 * expects a PrintDataException with an exact message.
 */
package com.pax.poslink.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import pos.barcode.BarcodeRenderer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintBarcodeTest {

    @Test
    public void eachTypeChecksItsSizeAndLength() throws Exception {
        // Type 3 at size 1 with 12 digits is accepted, and the same spec at size 2 is refused on
        // the next line.
        assertEquals(12, PrintBarcode.generateBarcode(384, "x,3,1,12,400638133393").data.length());
        refused("x,3,2,12,400638133393", "Barcode Format Invalid:code=3, size=2, dataLength=12");
        refused("x,2,2,9,ABCDEFGHI", "Barcode Format Invalid:code=2, size=2, dataLength=9");
        // EAN128 checks the length that its AI prefix allows.
        assertEquals(4, PrintBarcode.generateBarcode(384, "x,4,1,18,[01]12345678901231").type);
        // Seventeen characters, four of them the [01] prefix, are refused where eighteen passed.
        refused("x,4,1,17,[01]1234567890123", "Barcode Format Invalid:code=4, size=1, dataLength=17");
        refused("x,6,1,5,12345", "Barcode Type Not Supported:6");
    }

    @Test
    public void rendererKeepsTheLastBar() throws Exception {
        // MARGIN 0 with a requested width of 0 leaves one matrix column per module and no quiet
        // zone, so the last column is the stop pattern's final bar.
        BitMatrix bars = new Code128Writer().encode("ABC123", BarcodeFormat.CODE_128, 0, 0, java.util.Map.of(com.google.zxing.EncodeHintType.MARGIN, 0));
        Bitmap bitmap = new BarcodeRenderer(BarcodeFormat.CODE_128).render("ABC123", bars.getWidth(), 1);
        for (int x = 0; x < bars.getWidth(); x++) {
            assertEquals("column " + x, bars.get(x, 0), bitmap.getPixel(x, 0) == Color.BLACK);
        }
    }

    /**
     * fail throws an AssertionError, which the catch does not take, so an accepted spec fails the
     * test.
     */
    static void refused(String barcode, String message) {
        try {
            PrintBarcode.generateBarcode(384, barcode);
            fail(barcode);
        } catch (PrintDataException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
