package com.pax.posproto.constant;

import java.util.HashMap;
import java.util.Map;

/**
 * Texts of the links' error codes.
 */
public final class ErrorMessages {
    private static final Map<Integer, String> TEXTS = new HashMap<>();

    static {
        TEXTS.put(-10, "NOT SUPPORTED");
        TEXTS.put(-110, "NO CONNECTION");
        TEXTS.put(-120, "TIME OUT");
        TEXTS.put(-130, "UNKNOWN HOST");
        TEXTS.put(-140, "SSL ERROR");
        TEXTS.put(-150, "WRITE ERROR");
        TEXTS.put(-200, "READ ERROR");
    }

    private ErrorMessages() {
    }

    /**
     * The message followed by the code's text, as in "CONNECT ERROR: NO CONNECTION", or by the
     * code itself when it has no text.
     */
    public static String format(int code, String message) {
        String text = TEXTS.get(code);
        return text != null ? message + ": " + text : message + ", RET = " + code;
    }
}
