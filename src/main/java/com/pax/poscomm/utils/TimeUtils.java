package com.pax.poscomm.utils;

public final class TimeUtils {
    private TimeUtils() {
    }

    /**
     * True once timeoutMs milliseconds have passed since startTime.
     */
    public static boolean isTimeout(long startTime, int timeoutMs) {
        return System.currentTimeMillis() - startTime >= timeoutMs;
    }
}
