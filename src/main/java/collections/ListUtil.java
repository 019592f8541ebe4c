package collections;

import java.util.Collections;
import java.util.List;

/**
 * List builders.
 */
public final class ListUtil {
    private ListUtil() {
    }

    /** A read-only list of the one element. */
    public static List<Object> of(Object element) {
        return Collections.singletonList(element);
    }
}
