package com.pax.poslink.device;

/**
 * Writes a packet's body between its command and ETX (PacketEncoder.buildFrame).
 */
public interface PacketBody {

    /** Appends body to builder and returns the count that buildFrame hands back. */
    <T> int writeBody(T body, StringBuilder builder);
}
