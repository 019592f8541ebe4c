package serial;

import java.util.Arrays;
import java.util.List;

/**
 * List builders.
 */
public final class ListBuilder {
    private ListBuilder() {
    }

    /** A fixed-size list of the two elements, in order. */
    public static List<Object> listOf(Object first, Object second) {
        return Arrays.asList(first, second);
    }
}
