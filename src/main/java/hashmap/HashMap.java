/*
 * Keeps entries in three parallel arrays in insertion order, found by a linear scan of the first
 * length slots. Removal only marks a slot vacant (presenceArray below 0) without compacting, so
 * length counts used slots and size counts live entries. put, remove and clear check isReadOnly
 * first, and serialization swaps in a SerializationProxy.
 */
package hashmap;

import marker.MapMarker;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

/**
 * Builder map: keys and values stand in slots in insertion order; a removed slot is marked vacant
 * in presenceArray (below 0). Once made read-only, every change throws.
 */
public final class HashMap extends AbstractMap<Object, Object> implements Serializable, MapMarker {
    /**
     * Shared empty instance; the static block marks it read-only, so put, remove or clear on it
     * throws UnsupportedOperationException.
     */
    public static final HashMap EMPTY = new HashMap(0);

    static {
        EMPTY.isReadOnly = true;
    }

    public Object[] keysArray;
    public Object[] valuesArray;
    public int[] presenceArray;
    /**
     * length is how many slots have been used, vacated ones included; size is the live entries.
     * Put a, put b, remove a: length 2, size 1.
     */
    public int length;
    public int size;
    public int modCount;
    public boolean isReadOnly;

    public HashMap(int capacity) {
        keysArray = new Object[capacity];
        valuesArray = new Object[capacity];
        presenceArray = new int[capacity];
    }

    public void checkMutable() {
        if (isReadOnly) {
            throw new UnsupportedOperationException();
        }
    }

    private int indexOfKey(Object key) {
        for (int i = 0; i < length; i++) {
            // Vacant slots are skipped; Objects.equals lets a null key match. Cost grows with
            // length, not size.
            if (presenceArray[i] >= 0 && Objects.equals(keysArray[i], key)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfValue(Object value) {
        for (int i = 0; i < length; i++) {
            if (presenceArray[i] >= 0 && Objects.equals(valuesArray[i], value)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object put(Object key, Object value) {
        checkMutable();
        int i = indexOfKey(key);
        // An existing key keeps its slot and its order; only the value changes, and modCount is
        // left as is.
        if (i >= 0) {
            Object old = valuesArray[i];
            valuesArray[i] = value;
            return old;
        }
        if (length == keysArray.length) {
            // When full, capacity doubles with a floor of 4, so 0 grows to 4 and 4 to 8. Vacated
            // slots are never reused; a new key always goes at length.
            int capacity = Math.max(4, length * 2);
            keysArray = Arrays.copyOf(keysArray, capacity);
            valuesArray = Arrays.copyOf(valuesArray, capacity);
            presenceArray = Arrays.copyOf(presenceArray, capacity);
        }
        keysArray[length] = key;
        valuesArray[length] = value;
        presenceArray[length] = 0;
        length++;
        size++;
        modCount++;
        return null;
    }

    public void removeEntryAt(int index) {
        keysArray[index] = null;
        valuesArray[index] = null;
        // Key and value are nulled so the map no longer holds them; length stays, so scans skip
        // this slot.
        presenceArray[index] = -1;
        size--;
        modCount++;
    }

    @Override
    public Object get(Object key) {
        int i = indexOfKey(key);
        return i < 0 ? null : valuesArray[i];
    }

    @Override
    public boolean containsKey(Object key) {
        return indexOfKey(key) >= 0;
    }

    @Override
    public boolean containsValue(Object value) {
        return indexOfValue(value) >= 0;
    }

    @Override
    public Object remove(Object key) {
        checkMutable();
        int i = indexOfKey(key);
        if (i < 0) {
            return null;
        }
        Object old = valuesArray[i];
        removeEntryAt(i);
        return old;
    }

    @Override
    public void clear() {
        checkMutable();
        // Only the used slots need clearing; resetting length makes the next put start at slot 0.
        Arrays.fill(keysArray, 0, length, null);
        Arrays.fill(valuesArray, 0, length, null);
        length = 0;
        size = 0;
        modCount++;
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public boolean isEmpty() {
        return size == 0;
    }

    @Override
    public Collection<Object> values() {
        return new HashMapValues(this);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Set entrySet() {
        return new AbstractSet<Entry<Object, Object>>() {
            @Override
            @SuppressWarnings("unchecked")
            public Iterator<Entry<Object, Object>> iterator() {
                return new HashMapIterator(HashMap.this, 0);
            }

            @Override
            public int size() {
                return size;
            }
        };
    }

    /**
     * Serialization writes a SerializationProxy holding this map in its place.
     */
    private Object writeReplace() {
        SerializationProxy proxy = new SerializationProxy();
        proxy.map = this;
        return proxy;
    }
}
