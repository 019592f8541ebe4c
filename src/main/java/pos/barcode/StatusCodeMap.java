/*
 * A raw HashMap subclass that adds only the default and initial-capacity constructors.
 */
package pos.barcode;

import java.util.HashMap;

public final class StatusCodeMap extends HashMap {
    public StatusCodeMap() {
    }

    public StatusCodeMap(int initialCapacity) {
        super(initialCapacity);
    }
}
