package com.pax.renvanix.peripheries;

/**
 * Sets the print density of the prints that follow it on the printer's executor.
 */
public final class GrayTask implements Runnable {
    public final RenvaNixBluetoothPrinter printer;
    public final int gray;

    public GrayTask(RenvaNixBluetoothPrinter printer, int gray) {
        this.printer = printer;
        this.gray = gray;
    }

    @Override
    public void run() {
        RenvaNixBluetoothPrinter.extPrinter.setGray(gray);
    }
}
