/*
 * A raw, untyped HashMap subclass that cannot itself be extended.
 */
package com.pax.poslink.peripheries;

import java.util.HashMap;

public final class OptionMap extends HashMap {}
