package com.pax.poslink.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import barcode.BarcodeResult;
import pos.barcode.BarcodeRenderer;

/**
 * Print data is text in lines split at '\n'. A line "@BARCODE,type,size,length,data" is a barcode (the
 * fields PrintBarcode reads), drawn centred; any other line is text, wrapped at the paper's width.
 */
public final class PrintDataConverter {
    public static final String BARCODE_TAG = "@BARCODE";
    public static final float TEXT_SIZE = 24f;

    private PrintDataConverter() {
    }

    public static List<String> parse(String printData) throws PrintDataException {
        if (printData == null || printData.isEmpty()) {
            throw new PrintDataException("Print data is empty");
        }
        return Arrays.asList(printData.split("\n", -1));
    }

    /** Draws the lines black on white, one below the other, on a bitmap width dots wide. */
    public static Bitmap convertPrintDataToBitmap(Context context, List<String> lines, int width, Typeface typeface)
            throws BarcodeParser.BarcodeFormatException {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(TEXT_SIZE);
        paint.setTypeface(typeface != null ? typeface : Typeface.MONOSPACE);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        int lineHeight = metrics.descent - metrics.ascent;

        // Each entry is a Bitmap (a barcode) or a String (one row of text).
        List<Object> rows = new ArrayList<>();
        int height = 0;
        for (String line : lines) {
            if (line.startsWith(BARCODE_TAG + ",")) {
                Bitmap barcode = BarcodeParser.parse(line, width);
                rows.add(barcode);
                height += barcode.getHeight();
                continue;
            }
            do {
                int count = Math.max(1, paint.breakText(line, true, width, null));
                rows.add(line.substring(0, Math.min(count, line.length())));
                height += lineHeight;
                line = line.substring(Math.min(count, line.length()));
            } while (!line.isEmpty());
        }

        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        int top = 0;
        for (Object row : rows) {
            if (row instanceof Bitmap) {
                Bitmap barcode = (Bitmap) row;
                canvas.drawBitmap(barcode, (width - barcode.getWidth()) / 2f, top, null);
                top += barcode.getHeight();
            } else {
                canvas.drawText((String) row, 0, top - metrics.ascent, paint);
                top += lineHeight;
            }
        }
        return bitmap;
    }

    /**
     * Turns a barcode line into its bitmap, no wider than the paper.
     */
    public static final class BarcodeParser {
        private BarcodeParser() {
        }

        public static Bitmap parse(String line, int width) throws BarcodeFormatException {
            BarcodeResult result;
            try {
                result = PrintBarcode.generateBarcode(width, line);
            } catch (PrintDataException e) {
                throw new BarcodeFormatException(e.getMessage());
            }
            Bitmap bitmap = result.bitmap;
            if (bitmap.getWidth() > width) {
                // Long linear codes come out wider than maxWidth (see PrintBarcode). Shrinking their
                // bars makes them unreadable: draw them one dot a module (GS1 data without its
                // brackets, as the renderer encodes it), then as many whole dots a module as fit.
                BarcodeRenderer renderer = ((BarcodeSpec) PrintBarcode.BarCodeType.barcodeTypes.get(result.type)).renderer;
                String data = Boolean.TRUE == renderer.hints.get(EncodeHintType.GS1_FORMAT)
                        ? result.data.replaceAll("[\\[\\]]", "") : result.data;
                try {
                    int modules = new MultiFormatWriter().encode(data, renderer.format, 0, 0, renderer.hints).getEnclosingRectangle()[2];
                    Bitmap bars = renderer.render(result.data, modules, bitmap.getHeight());
                    bitmap = Bitmap.createScaledBitmap(bars, modules * (width / modules), bars.getHeight(), false);
                } catch (WriterException e) {
                    throw new BarcodeFormatException(e.getMessage());
                }
            }
            return bitmap;
        }

        /**
         * A barcode line that PrintBarcode refuses.
         */
        public static class BarcodeFormatException extends Exception {
            public BarcodeFormatException(String message) {
                super(message);
            }
        }
    }
}
