package com.pax.renvanix.proxy;

/**
 * Holds whether the POS listener is running; FileLogTask kind 1 clears the flag.
 */
public final class POSListenerLauncher {
    public boolean running;
}
