package com.pax.renvanix.peripheries;

import java.util.HashMap;

/**
 * The modem's error messages by error code.
 */
public final class ErrorCodeMap extends HashMap<Integer, String> {}
