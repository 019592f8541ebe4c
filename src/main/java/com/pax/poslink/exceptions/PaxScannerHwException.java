package com.pax.poslink.exceptions;

/**
 * A hardware scanner error; its message is the name of the error kind.
 */
public class PaxScannerHwException extends Exception {
    public PaxScannerHwException(EScannerHwException error) {
        super(error.name());
    }
}
