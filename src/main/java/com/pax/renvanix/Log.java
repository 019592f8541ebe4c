package com.pax.renvanix;

import com.pax.log.LogUtils;
import com.pax.renvanix.log.FileLogger;
import com.pax.renvanix.log.LogUtil;

/**
 * Turns terminal messages into loggable text and logs exceptions to the library's log (the static
 * file logger).
 */
public final class Log {

    private Log() {
    }

    /** Writes each control character as "[xx]" (two lower-case hex digits), e.g. FS as "[1c]". */
    public static String convert2Hex(String msg) {
        StringBuilder sb = new StringBuilder(msg.length());
        for (int i = 0; i < msg.length(); i++) {
            char c = msg.charAt(i);
            if (c < 0x20 || c == 0x7f) {
                sb.append(String.format("[%02x]", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Direction 0 is a message sent to the terminal, anything else one received from it. The text
     * comes back labelled and with its card data masked (LogUtil.filterLog).
     */
    public static String convert2Hex(String msg, int direction) {
        return LogUtil.filterLog((direction == 0 ? "Send Message =" : "Receive Message =") + convert2Hex(msg));
    }

    /** As the library's log does; FileLogger.log takes the caller two frames up: the code that called this. */
    public static void exceptionLog(Throwable t) {
        FileLogger.log("E", "Exception:", LogUtils.getStackTraceString(t));
    }
}
