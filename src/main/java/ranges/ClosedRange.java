/*
 * A range over Comparable bounds, in which contains compares the value itself against each bound,
 * and both bounds count as inside.
 */
package ranges;

/**
 * Range between two bounds, both included.
 */
public interface ClosedRange {
    Comparable getStart();

    Comparable getEndInclusive();

    boolean isEmpty();

    @SuppressWarnings("unchecked")
    default boolean contains(Comparable value) {
        return value.compareTo(getStart()) >= 0 && value.compareTo(getEndInclusive()) <= 0;
    }
}
