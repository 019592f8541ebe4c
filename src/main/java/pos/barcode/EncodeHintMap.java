package pos.barcode;

import java.util.HashMap;

/**
 * Untyped HashMap that adds only a default constructor and one that passes the initial capacity
 * through.
 */
public final class EncodeHintMap extends HashMap {
    public EncodeHintMap() {
    }

    public EncodeHintMap(int initialCapacity) {
        super(initialCapacity);
    }
}
