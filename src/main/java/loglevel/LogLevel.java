/*
 * Five named levels, each with the int value of a java.util.logging level, so a threshold treats
 * VERBOSE as FINEST and ERROR as SEVERE; the private constructor allows no others.
 */
package loglevel;

import java.util.logging.Level;

/**
 * The five levels of the library's loggers, placed among java.util.logging's levels.
 */
public final class LogLevel extends Level {
    public static final LogLevel VERBOSE = new LogLevel("VERBOSE", Level.FINEST.intValue());
    public static final LogLevel DEBUG = new LogLevel("DEBUG", Level.FINE.intValue());
    public static final LogLevel INFO = new LogLevel("INFO", Level.INFO.intValue());
    public static final LogLevel WARN = new LogLevel("WARN", Level.WARNING.intValue());
    public static final LogLevel ERROR = new LogLevel("ERROR", Level.SEVERE.intValue());

    private LogLevel(String name, int value) {
        super(name, value);
    }
}
