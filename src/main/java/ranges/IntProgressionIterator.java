/*
 * Yields first, first+step and so on, up to and including last, and stops only when the current
 * value equals last exactly. For that reason last must be reachable from first by whole steps.
 * Example: (1, 5, 2) yields 1, 3, 5.
 */
package ranges;

import java.util.NoSuchElementException;

import collections.IntIterator;

public final class IntProgressionIterator extends IntIterator {
    public final int end;
    public boolean hasNext;
    public final int step;
    public int next;
    
    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.end = last;
        boolean nonEmpty = step > 0 ? first <= last : first >= last;
        this.hasNext = nonEmpty;
        // For an empty progression next starts at last, so the first nextInt hits the end check
        // with hasNext false and throws.
        this.next = nonEmpty ? first : last;
    }

    @Override
    public final boolean hasNext() {
        return this.hasNext;
    }

    @Override
    public final int nextInt() {
        int value = this.next;
        if (value == this.end) {
            if (this.hasNext) {
                this.hasNext = false;
                return value;
            }
            throw new NoSuchElementException();
        }
        this.next += this.step;
        return value;
    }
}
