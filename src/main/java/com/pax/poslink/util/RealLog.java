package com.pax.poslink.util;

/**
 * A logger that writes to a file it opens itself (see JavaRealLogImpl).
 */
public interface RealLog {
    void configure();

    void deleteExpiredLog();

    void error(String msg);

    void error(String msg, Throwable throwable);

    void info(String msg);
}
