// Stand-in for the vendor's GL external-printer SDK (outside code, not served): the ESC/POS commands.
package com.pax.gl.extprinter.impl;

final class EscPosCommands {
    private EscPosCommands() {
    }

    /** ESC @: initialise the printer. */
    static final byte[] INIT = {0x1B, 0x40};
    /** ESC a n: align left, centre, right. */
    static final byte[] ALIGN_LEFT = {0x1B, 0x61, 0x00};
    static final byte[] ALIGN_CENTER = {0x1B, 0x61, 0x01};
    static final byte[] ALIGN_RIGHT = {0x1B, 0x61, 0x02};
    /** GS k: print a barcode (type, then data). */
    static final byte[] PRINT_BARCODE = {0x1D, 0x6B};

    /** GS w n: barcode module width. */
    static byte[] setBarcodeWidth(int width) {
        return new byte[]{0x1D, 0x77, (byte) width};
    }

    /** GS h n: barcode height in dots. */
    static byte[] setBarcodeHeight(int height) {
        return new byte[]{0x1D, 0x68, (byte) height};
    }

    /** GS v 0 m xL xH yL yH: a raster image of bytesPerRow x rows follows. */
    static byte[] rasterImage(int bytesPerRow, int rows) {
        return new byte[]{0x1D, 0x76, 0x30, 0x00, (byte) bytesPerRow, (byte) (bytesPerRow >> 8), (byte) rows, (byte) (rows >> 8)};
    }

    /** ESC J n: feed n dots. */
    static byte[] feed(int dots) {
        return new byte[]{0x1B, 0x4A, (byte) dots};
    }

    /** GS V m: cut, 0 full and 1 partial. */
    static byte[] cut(int mode) {
        return new byte[]{0x1D, 0x56, (byte) mode};
    }

    /** GS ( K fn 49: print density, -6 to 6 steps. */
    static byte[] density(int step) {
        return new byte[]{0x1D, 0x28, 0x4B, 0x02, 0x00, 0x31, (byte) step};
    }
}
