package com.pax.poslink.peripheries.tech;

/**
 * Base of the contactless card technologies in this package.
 */
public abstract class BasicTechnology {
}
