package com.pax.poslink.exceptions;

/**
 * A contactless reader error; its message is the English message of the error kind.
 */
public class PiccException extends Exception {
    public PiccException(EPiccException error) {
        super(error.errMsgEn);
    }

    public String getErrMsg() {
        return getMessage();
    }
}
