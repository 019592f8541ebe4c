/*
 * A closed int range first..last built on IntProgression, which is empty when first is greater
 * than last. equals and hashCode look only at first and last, never at step. All empty ranges are
 * equal to one another and share the hash -1.
 */
package ranges;

public final class IntRange extends IntProgression implements ClosedRange {
    /**
     * Here first 1 is greater than last 0, so isEmpty is true.
     */
    public static final IntRange EMPTY = new IntRange(1, 0, 1);
    
    public IntRange(int start, int end, int step) {
        super(start, end, step);
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof IntRange) {
            // Any two empty ranges are equal, so 5..2 equals EMPTY (1..0).
            if (this.isEmpty() && ((IntRange)other).isEmpty()) {
                return true;
            }
            return this.first == ((IntRange)other).first && this.last == ((IntRange)other).last;
        }
        return false;
    }

    @Override
    public final Comparable getEndInclusive() {
        return this.last;
    }

    @Override
    public final Comparable getStart() {
        return this.first;
    }

    @Override
    public final int hashCode() {
        if (this.isEmpty()) {
            return -1;
        }
        // For example, 2..5 hashes to 2*31+5 = 67.
        return this.first * 31 + this.last;
    }

    @Override
    public final boolean isEmpty() {
        return this.first > this.last;
    }

    @Override
    public final String toString() {
        // Empty ranges print their bounds as they are, so EMPTY prints 1..0.
        return this.first + ".." + this.last;
    }
}
