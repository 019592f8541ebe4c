// Stand-in for the vendor's GL external-printer SDK (outside code, not served): a printer error with its code
// (-2 illegal argument: a bad barcode, a bitmap wider than the paper, an unknown cut mode).
package com.pax.gl.extprinter.exception;

public class PrintException extends Exception {
    private final int errCode;

    public PrintException(int errCode) {
        super("error " + errCode);
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
