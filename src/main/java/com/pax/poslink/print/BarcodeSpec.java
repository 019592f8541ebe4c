package com.pax.poslink.print;

import java.util.List;
import java.util.Map;

import pos.barcode.BarcodeLengthRange;
import pos.barcode.BarcodeRenderer;

/**
 * One barcode type of the print data: its type code, its mode (1 linear, 2 square) and the sizes it
 * takes, each with the data lengths allowed at that size.
 */
public class BarcodeSpec {
    public final int typeId;
    public final int mode;
    public final List<? extends Map.Entry<Integer, BarcodeLengthRange>> sizes;
    public final BarcodeRenderer renderer;

    public BarcodeSpec(int typeId, int mode, List<? extends Map.Entry<Integer, BarcodeLengthRange>> sizes, BarcodeRenderer renderer) {
        this.typeId = typeId;
        this.mode = mode;
        this.sizes = sizes;
        this.renderer = renderer;
    }

    /** True when the size is one of this type's and the length lies in a range listed for it. */
    public boolean validate(String data, int size, int length) {
        for (Map.Entry<Integer, BarcodeLengthRange> entry : sizes) {
            if (entry.getKey() == size && length >= entry.getValue().min && length <= entry.getValue().max) {
                return true;
            }
        }
        return false;
    }
}
