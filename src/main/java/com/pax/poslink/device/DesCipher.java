package com.pax.poslink.device;

/**
 * Single DES over one 8-byte block with an 8-byte key; mode 1 enciphers, mode 0 deciphers.
 */
public interface DesCipher {

    byte[] desCompute(byte[] input, byte[] key, byte mode);
}
