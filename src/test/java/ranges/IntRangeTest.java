/*
 * Checks an integer progression with first, last and step: membership, iteration, text, equality
 * and hashing. It also covers empty ranges and steps that miss the end bound.
 */
package ranges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class IntRangeTest {

    private static List<Integer> list(Iterable<Integer> progression) {
        List<Integer> values = new ArrayList<>();
        for (int value : progression) {
            values.add(value);
        }
        return values;
    }

    @Test
    public void rangeContainsIteratesAndCompares() {
        IntRange range = new IntRange(2, 5, 1);
        assertTrue(range.contains(2));
        assertTrue(range.contains(5));
        assertFalse(range.contains(6));
        assertEquals(Arrays.asList(2, 3, 4, 5), list(range));
        assertEquals("2..5", range.toString());
        // 67 matches 31 * first + last, that is 31 * 2 + 5.
        assertEquals(67, range.hashCode());
        assertEquals(new IntRange(2, 5, 1), range);
        assertNotEquals(new IntRange(2, 6, 1), range);
    }

    @Test
    public void emptyRangesAreEqualAndYieldNothing() {
        // A start above the end with a positive step holds nothing; such a range equals EMPTY and
        // hashes to -1.
        IntRange empty = new IntRange(7, 3, 1);
        assertTrue(empty.isEmpty());
        assertEquals(IntRange.EMPTY, empty);
        assertEquals(-1, empty.hashCode());
        assertTrue(list(empty).isEmpty());
    }

    @Test
    public void steppedProgressionStopsAtLastReachedElement() {
        IntRange stepped = new IntRange(1, 10, 4);
        // The last element is the one the step reaches: 1, 5, 9, and the next, 13, would pass 10,
        // so last is 9.
        assertEquals(9, stepped.last);
        assertEquals(Arrays.asList(1, 5, 9), list(stepped));
        // Negative steps count down: 10, 7, 4, 1; the next, -2, is below 0.
        assertEquals(Arrays.asList(10, 7, 4, 1), list(new IntRange(10, 0, -3)));
    }
}
