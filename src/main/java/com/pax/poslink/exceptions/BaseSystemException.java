package com.pax.poslink.exceptions;

/**
 * A failure of a terminal system service, such as its random source.
 */
public class BaseSystemException extends Exception {

    public BaseSystemException(String message, Throwable cause) {
        super(message, cause);
    }
}
