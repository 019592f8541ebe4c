package com.pax.poslink.base;

/**
 * A request of the library, packed into the request type R that is sent to the terminal.
 */
public abstract class BaseRequest<R> {
    public abstract R pack();

    /**
     * One KEY=VALUE part of ExtData, ended by the unit separator, or "" when the value is empty.
     */
    public String addExtDataField(String key, String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        return key + "=" + value + (char) 31;
    }
}
