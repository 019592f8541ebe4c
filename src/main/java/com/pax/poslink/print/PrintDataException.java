package com.pax.poslink.print;

/**
 * Print data that cannot be printed as given.
 */
public class PrintDataException extends Exception {
    public PrintDataException(String message) {
        super(message);
    }
}
