package com.pax.poslink.base;

/**
 * A response of the library, filled from the response type R received from the terminal.
 */
public abstract class BaseResponse<R> {
    public String resultCode = "";
    public String resultTxt = "";

    public abstract void unpack(R response);
}
