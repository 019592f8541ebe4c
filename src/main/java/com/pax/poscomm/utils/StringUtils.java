/*
 * A null string and a zero-length string both count as empty.
 */
package com.pax.poscomm.utils;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
