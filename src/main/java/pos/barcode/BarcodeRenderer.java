/*
 * Turns a string into a black-and-white barcode Bitmap of a requested size with ZXing. render
 * optionally strips GS1 brackets, then encodeBitmap encodes a BitMatrix, crops the horizontal
 * margin found on the top row and scales the result to the target size.
 */
package pos.barcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;

/**
 * Barcode renderer using ZXing.
 */
public final class BarcodeRenderer {
    public final BarcodeFormat format;
    /**
     * Starts with UTF-8 and a margin of 2. GS1_FORMAT is read in render but not set here, so
     * bracket stripping happens only if it is added to this map.
     */
    public final EnumMap hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);

    public BarcodeRenderer(BarcodeFormat format) {
        this.format = format;
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 2);
    }

    public final Bitmap render(String data, int width, int height) throws WriterException {
        // For CODE_128 with GS1_FORMAT set to true, brackets are dropped, so "[01]12" is encoded
        // as "0112".
        if (Boolean.TRUE == hints.get(EncodeHintType.GS1_FORMAT) && format == BarcodeFormat.CODE_128) {
            data = data.replaceAll("\\[", "").replaceAll("\\]", "");
        }

        return encodeBitmap(data, width, height, format, hints);
    }

    public static Bitmap encodeBitmap(String data, int width, int height, BarcodeFormat format, EnumMap hints) throws WriterException {

        final BitMatrix result = new MultiFormatWriter().encode(data, format, width, height, hints);
        final int widthBit = result.getWidth();
        final int heightBit = result.getHeight();
        final int[] pixels = new int[widthBit * heightBit];

        int startX = 0;
        int endX = widthBit;
        // The first and last dark columns of row 0 bound the crop; if row 0 has no dark module,
        // the full width is kept. For example, a 200-wide matrix dark from column 10 to 189 gives
        // startX 10, endX 190 and width 180.
        for (int x = 0; x < widthBit; x++) {
            if (result.get(x, 0)) {
                startX = x;
                break;
            }
        }

        for (int x = widthBit - 1; x > 0; x--) {
            if (result.get(x, 0)) {
                endX = x + 1;
                break;
            }
        }
        
        for (int y = 0; y < heightBit; y++) {
            int offset = y * widthBit;
            for (int x = 0; x < widthBit; x++) {
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        final Bitmap orig = Bitmap.createBitmap(widthBit, heightBit, Bitmap.Config.RGB_565);
        orig.setPixels(pixels, 0, widthBit, 0, 0, widthBit, heightBit);

        Bitmap cropped;
        // With no crop, the original bitmap is reused instead of copied.
        if (startX == 0 && endX - startX == orig.getWidth() && orig.getHeight() == heightBit) {
            cropped = orig;
        } else {
            cropped = Bitmap.createBitmap(orig, startX, 0, endX - startX, heightBit);
        }

        if (cropped.getWidth() == width && cropped.getHeight() == height) {
            return cropped;
        }

        // Filtering is off, so scaling keeps hard bar edges instead of blending them to grey.
        return Bitmap.createScaledBitmap(cropped, width, height, false);
    }

}
