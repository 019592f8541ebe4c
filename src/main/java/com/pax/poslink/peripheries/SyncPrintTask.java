package com.pax.poslink.peripheries;

import com.pax.renvanix.peripheries.RenvaNixBluetoothPrinter;

import java.util.concurrent.CountDownLatch;

/**
 * A blocking print: run() hands the print data to the printer and returns once the listener has been
 * told the result.
 */
public final class SyncPrintTask implements Runnable {
    public final RenvaNixBluetoothPrinter printer;
    public final RenvaNixPrinter.PrintListener listener;
    public final String printData;
    public final int cutMode;

    public SyncPrintTask(RenvaNixBluetoothPrinter printer, RenvaNixPrinter.PrintListener listener, String printData, int cutMode) {
        this.printer = printer;
        this.listener = listener;
        this.printData = printData;
        this.cutMode = cutMode;
    }

    @Override
    public void run() {
        CountDownLatch latch = new CountDownLatch(1);
        printer.print(printData, cutMode, new SyncPrintListener(this, latch));
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
