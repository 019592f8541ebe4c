/*
 * Encodes a byte array, or a slice of it, as standard Base64 text with no line breaks.
 */
package com.pax.poscomm.utils;

import java.util.Base64;

public final class BASE64Encoder {
    private BASE64Encoder() {
    }

    public static String encode(byte[] data) {
        return encode(data, 0, data.length);
    }

    public static String encode(byte[] data, int offset, int length) {
        // The slice is copied first because encodeToString takes only a whole array.
        byte[] part = new byte[length];
        System.arraycopy(data, offset, part, 0, length);
        return Base64.getEncoder().encodeToString(part);
    }
}
