package com.pax.renvanix.peripheries;

import android.graphics.Bitmap;

import com.pax.poslink.peripheries.RenvaNixPrinter;

/**
 * Prints one bitmap on the Bluetooth printer. Runs on the printer's executor.
 */
public final class PrintBitmapTask implements Runnable {
    public final int cutMode;
    public final Bitmap bitmap;
    public final RenvaNixBluetoothPrinter printer;
    public final RenvaNixPrinter.PrintListener listener;

    public PrintBitmapTask(int cutMode, Bitmap bitmap, RenvaNixBluetoothPrinter printer, RenvaNixPrinter.PrintListener listener) {
        this.cutMode = cutMode;
        this.bitmap = bitmap;
        this.printer = printer;
        this.listener = listener;
    }

    @Override
    public void run() {
        // connectPrinter has told the listener when it fails.
        if (RenvaNixBluetoothPrinter.connectPrinter(listener)) {
            RenvaNixBluetoothPrinter.printBitmap(cutMode, bitmap, printer, listener);
        }
    }
}
