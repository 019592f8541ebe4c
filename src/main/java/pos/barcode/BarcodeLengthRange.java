/*
 * Holds inclusive minimum and maximum lengths for one entry of the validator's prefix table.
 */
package pos.barcode;

public final class BarcodeLengthRange {

    public final int min;
    public final int max;

    public BarcodeLengthRange(int min, int max) {
        this.min = min;
        this.max = max;
    }
}
