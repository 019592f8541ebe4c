/*
 * Holds an arithmetic progression whose last is moved back, when it is built, to the final element
 * the step reaches, so isEmpty and iteration can compare first and last directly.
 */
package ranges;

import java.util.Iterator;

/**
 * Arithmetic progression from first to last by step. last is the last element actually reached, so
 * 1, 10, 4 ends at 9.
 */
public class IntProgression implements Iterable<Integer> {
    public final int first;
    public final int last;
    public final int step;

    public IntProgression(int start, int endInclusive, int step) {
        this.first = start;
        this.last = lastElement(start, endInclusive, step);
        this.step = step;
    }

    /**
     * A remainder moved into 0..b-1 for positive b, for example mod(-3, 4) = 1.
     */
    private static int mod(int a, int b) {
        int m = a % b;
        return m >= 0 ? m : m + b;
    }

    private static int lastElement(int start, int end, int step) {
        if (step > 0) {
            // For 1, 10, 4: mod(10,4)=2 and mod(1,4)=1, then mod(1,4)=1, so last is 10-1=9. When
            // start is past end, last stays end and first > last marks the progression empty.
            return start >= end ? end : end - mod(mod(end, step) - mod(start, step), step);
        }
        return start <= end ? end : end + mod(mod(start, -step) - mod(end, -step), -step);
    }

    public boolean isEmpty() {
        return step > 0 ? first > last : first < last;
    }

    @Override
    public Iterator<Integer> iterator() {
        return new IntProgressionIterator(first, last, step);
    }
}
