// Stand-in for the vendor's GL comm helper library (outside code, not served): a channel error.
package com.pax.gl.commhelper.exception;

public class CommException extends Exception {
    public CommException(String message) {
        super(message);
    }
}
