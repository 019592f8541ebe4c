package com.pax.log;

import java.util.HashSet;
import java.util.Set;

/**
 * Names of the classes that wrap a logger; their frames are skipped when a log entry looks for
 * its caller.
 */
public final class LogConfig {
    public final Set<String> entries = new HashSet<>();
}
