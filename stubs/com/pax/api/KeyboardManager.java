// Stand-in for the terminal API's keypad (a device). No keys are ever pressed on it, so there is
// nothing to flush.
package com.pax.api;

public class KeyboardManager {
    private static final KeyboardManager INSTANCE = new KeyboardManager();

    public static KeyboardManager getInstance() {
        return INSTANCE;
    }

    public void kbflush() {
    }
}
