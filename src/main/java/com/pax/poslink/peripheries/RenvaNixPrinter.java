package com.pax.poslink.peripheries;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * The printer side of the library: the listener a print reports to, and the bitmap padding that places
 * an image on the paper.
 */
public class RenvaNixPrinter {

    /**
     * Told once per print: onSuccess when it was printed, onError with the reason otherwise.
     */
    public interface PrintListener {
        void onSuccess();

        void onError(ProcessResult result);
    }

    /** A bitmap narrower than width comes back centred on a white bitmap of that width. */
    public static Bitmap padBitmapCentered(Bitmap bitmap, int width) {
        return pad(bitmap, width, (width - bitmap.getWidth()) / 2);
    }

    /** A bitmap narrower than width comes back on the right of a white bitmap of that width. */
    public static Bitmap padBitmapRight(Bitmap bitmap, int width) {
        return pad(bitmap, width, width - bitmap.getWidth());
    }

    private static Bitmap pad(Bitmap bitmap, int width, int left) {
        if (left <= 0) {
            return bitmap;
        }
        Bitmap padded = Bitmap.createBitmap(width, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(padded);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, left, 0, null);
        return padded;
    }
}
