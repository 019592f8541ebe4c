package com.pax.poslink.peripheries;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.pax.renvanix.AbstractRenvaNix;
import com.pax.renvanix.ProcessTransResult;
import com.pax.renvanix.RenvaNix;

import java.util.Collections;

/**
 * The printer side of the library: the terminal's own printer, reached over the link that
 * SetCommSetting names, the listener a print reports to, and the bitmap padding that places an
 * image on the paper.
 */
public class RenvaNixPrinter extends AbstractRenvaNix {
    /** The command that prints on the terminal: print data, then cut mode. */
    public static final String PRINT_COMMAND = "A60";
    static final String FS = "\u001c";

    /** What ProcessTrans sends: print data as RenvaNixBluetoothPrinter takes it, and the cut mode. */
    public String PrintData = "";
    public int CutMode;

    /**
     * Told once per print: onSuccess when it was printed, onError with the reason otherwise.
     */
    public interface PrintListener {
        void onSuccess();

        void onError(ProcessResult result);
    }

    /**
     * Prints on the terminal's printer and tells the listener the terminal's answer; blocks until
     * then.
     */
    public void print(String printData, int cutMode, PrintListener listener) {
        PrintData = printData;
        CutMode = cutMode;
        ProcessTransResult result = ProcessTrans();
        String[] fields = reply.split(FS);
        if (result.Code != ProcessTransResult.ProcessTransResultCode.OK) {
            listener.onError(new ProcessResult(ProcessResult.CODE_CONN_ERROR, result.Msg));
        } else if (!ProcessResult.CODE_OK.equals(fields[2])) {
            listener.onError(new ProcessResult(fields[2], fields[3]));
        } else {
            listener.onSuccess();
        }
    }

    @Override
    public ProcessTransResult ProcessTrans() {
        return exchange(Collections.singletonList(RenvaNix.frame(PRINT_COMMAND + FS + "1.64" + FS + PrintData + FS + CutMode)));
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
