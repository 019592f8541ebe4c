// Stand-in for the vendor's GL external-printer SDK (outside code, not served): a bitmap to print.
package com.pax.gl.extprinter.entity;

import android.graphics.Bitmap;

public class BitmapLine {
    private final Bitmap bitmap;
    private final EAlign align;

    public BitmapLine(Bitmap bitmap, EAlign align) {
        this.bitmap = bitmap;
        this.align = align;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public EAlign getAlign() {
        return align;
    }
}
