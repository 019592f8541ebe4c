package barcode;

import android.graphics.Bitmap;

/**
 * A barcode drawn for printing, with the type code and data it was drawn from.
 */
public class BarcodeResult {
    public Bitmap bitmap;
    public int type;
    public String data;
}
