package com.pax.poslink.device;

/**
 * Byte block copies and comparison, in the argument order of C's memcpy and memcmp.
 */
public class ByteArrayUtil {

    public static void copy(byte[] dst, byte[] src, int len) {
        System.arraycopy(src, 0, dst, 0, len);
    }

    public static void copyFrom(byte[] dst, byte[] src, int srcOffset, int len) {
        System.arraycopy(src, srcOffset, dst, 0, len);
    }

    public static void copyInto(byte[] dst, int dstOffset, byte[] src, int len) {
        System.arraycopy(src, 0, dst, dstOffset, len);
    }

    public static void copyRange(byte[] dst, int dstOffset, byte[] src, int srcOffset, int len) {
        System.arraycopy(src, srcOffset, dst, dstOffset, len);
    }

    /**
     * Compares a[aOffset..aOffset+len) with b[0..len) as unsigned bytes: 0 when equal, else the
     * difference at the first byte that differs.
     */
    public static int compare(byte[] a, int aOffset, byte[] b, int len) {
        for (int i = 0; i < len; i++) {
            int diff = (a[aOffset + i] & 0xFF) - (b[i] & 0xFF);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }
}
