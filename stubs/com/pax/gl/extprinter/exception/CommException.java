// Stand-in for the vendor's GL external-printer SDK (outside code, not served): a link error with its code:
// -1 connect, -2 receive, -3 send.
package com.pax.gl.extprinter.exception;

public class CommException extends Exception {
    private final int errCode;

    public CommException(int errCode) {
        super("error " + errCode);
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
