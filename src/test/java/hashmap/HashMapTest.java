/*
 * Covers a map with an insertion-ordered values view, fail-fast iterators, and serialisation that
 * reads back as read-only. The roundTrip helper writes an object with Java serialisation and reads
 * it back from the same bytes. The last test feeds a serialisation proxy a hand-made stream.
 */
package hashmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

import org.junit.Test;

public class HashMapTest {

    private static Object roundTrip(Object value) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            return in.readObject();
        }
    }

    @Test
    public void valuesViewIteratesAndRemovesThroughTheMap() {
        // A capacity of 2 with three puts forces the map to grow, and the values still come back
        // in insertion order.
        HashMap map = new HashMap(2);
        map.put("a", 1);
        map.put("b", 2);
        map.put("c", 3);
        HashMapValues values = new HashMapValues(map);
        assertEquals(Arrays.asList(1, 2, 3), new ArrayList<Object>(values));

        Iterator<?> it = values.iterator();
        it.next();
        // Removing through the iterator drops the whole entry, here the one for "a".
        it.remove();
        assertFalse(map.containsKey("a"));
        assertEquals(Arrays.asList(2, 3), new ArrayList<Object>(values));

        // Removal by value takes out the entry holding 3 and reports true; a value not present
        // gives false and leaves the map unchanged.
        assertTrue(values.remove(3));
        assertFalse(values.remove(42));
        assertEquals(1, map.size());
        assertThrows(UnsupportedOperationException.class, () -> values.add(4));
    }

    @Test
    public void iteratorFailsAfterAChangeMadeAroundIt() {
        HashMap map = new HashMap(4);
        map.put("a", 1);
        Iterator<?> it = map.values().iterator();
        // The put changes the map after the iterator was made, so the iterator's next call must
        // fail rather than go on.
        map.put("b", 2);
        assertThrows(ConcurrentModificationException.class, it::next);
    }

    @Test
    public void mapSerialisesAndReadsBackReadOnly() throws Exception {
        HashMap map = new HashMap(4);
        map.put("amount", 100);
        map.put("ref", "R1");
        HashMap copy = (HashMap) roundTrip(map);
        assertEquals(map, copy);
        // The copy equals the original but is read-only: both a put and a removal through its
        // values view are refused.
        assertTrue(copy.isReadOnly);
        assertThrows(UnsupportedOperationException.class, () -> copy.put("x", 1));
        assertThrows(UnsupportedOperationException.class, () -> copy.values().remove(100));

        // An empty map reads back as the shared EMPTY instance, not a new object.
        assertSame(HashMap.EMPTY, roundTrip(new HashMap(0)));
    }

    @Test
    public void proxyRefusesUnknownFlags() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // A flags byte of 1, then an int of 0; the proxy rejects the flags value and names it
            // in the message.
            out.writeByte(1);
            out.writeInt(0);
        }
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        InvalidObjectException e = assertThrows(InvalidObjectException.class,
                () -> new SerializationProxy().readExternal(in));
        assertEquals("Unsupported flags value: 1", e.getMessage());
    }
}
