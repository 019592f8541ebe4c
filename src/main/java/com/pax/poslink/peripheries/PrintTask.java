/*
 * A Runnable that prints one text job on a Bluetooth printer. run first asks
 * RenvaNixBluetoothPrinter to connect using the listener, and stops if that fails. Otherwise it
 * parses the print data and renders it to a bitmap with the printer's context and typeface. It
 * then passes the bitmap, cut mode and listener on to printBitmap.
 */
package com.pax.poslink.peripheries;

import com.pax.poslink.print.PrintDataConverter;
import com.pax.poslink.print.PrintDataException;
import com.pax.poslink.util.LogStaticWrapper;
import com.pax.renvanix.peripheries.RenvaNixBluetoothPrinter;

public final class PrintTask implements Runnable {

    public final RenvaNixBluetoothPrinter printer;

    public final RenvaNixPrinter.PrintListener listener;
    public final String printData;
    public final int cutMode;

    public PrintTask(RenvaNixBluetoothPrinter printer, RenvaNixPrinter.PrintListener listener, String printData, int cutMode) {
        this.printer = printer;
        this.listener = listener;
        this.printData = printData;
        this.cutMode = cutMode;
    }

    @Override
    public final void run() {
        if (!RenvaNixBluetoothPrinter.connectPrinter(listener)) {
            return;
        }

        // Logs the length of the data, not its content.
        LogStaticWrapper.getLog().v("formatPrintStr len:" + printData.length() + "; cutMode:" + cutMode + " MacAddress:" + printer.macAddress);
        try {
            RenvaNixBluetoothPrinter.printBitmap(cutMode, PrintDataConverter.convertPrintDataToBitmap(printer.context, PrintDataConverter.parse(printData), 383, printer.typeface), printer, listener);
        } catch (PrintDataException | PrintDataConverter.BarcodeParser.BarcodeFormatException e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            // Parse and barcode errors both report CODE_PRINTER_BAR_ERROR; that code has no entry
            // in CODE_MSG_MAP, so the message reads "Unknown Error".
            listener.onError(new ProcessResult(ProcessResult.CODE_PRINTER_BAR_ERROR));
        }
    }

}
