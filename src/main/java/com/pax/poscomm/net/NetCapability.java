package com.pax.poscomm.net;

/**
 * Marks a network link.
 */
public interface NetCapability {
}
