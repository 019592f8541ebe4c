/*
 * A live view of one map slot: getKey, getValue and setValue read and write the map's arrays at
 * index, and setValue refuses a read-only map.
 */
package hashmap;

import java.util.Map;
import java.util.Objects;

/**
 * Entry that reads and writes the map's slot in place.
 */
public final class HashMapEntry implements Map.Entry<Object, Object> {
    public final HashMap map;
    public final int index;

    public HashMapEntry(HashMap map, int index) {
        this.map = map;
        this.index = index;
    }

    @Override
    public Object getKey() {
        return map.keysArray[index];
    }

    @Override
    public Object getValue() {
        return map.valuesArray[index];
    }

    @Override
    public Object setValue(Object value) {
        map.checkMutable();
        Object old = map.valuesArray[index];
        map.valuesArray[index] = value;
        return old;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Map.Entry
                && Objects.equals(getKey(), ((Map.Entry<?, ?>) other).getKey())
                && Objects.equals(getValue(), ((Map.Entry<?, ?>) other).getValue());
    }

    @Override
    public int hashCode() {
        // Follows the Map.Entry contract: key hash XOR value hash, so hashes 3 and 5 give 6; a
        // null side counts as 0.
        return Objects.hashCode(getKey()) ^ Objects.hashCode(getValue());
    }
}
