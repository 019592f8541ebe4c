// Stand-in for the errors of the terminal API (a device): each carries the API's error code in
// the public field exceptionCode, which the callers read by reflection.
package com.pax.api;

public class ApiException extends Exception {
    public final byte exceptionCode;

    public ApiException(int exceptionCode) {
        super("terminal API error " + exceptionCode);
        this.exceptionCode = (byte) exceptionCode;
    }
}
