package com.pax.posproto.utils;

public final class PaxStringUtil {
    private PaxStringUtil() {
    }

    /**
     * Every occurrence of target in src replaced.
     */
    public static String replace(String src, String target, String replacement) {
        return src.replace(target, replacement);
    }
}
