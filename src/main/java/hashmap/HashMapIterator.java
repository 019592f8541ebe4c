/*
 * Iterates over a HashMap's slot arrays, yielding entries, keys or values depending on kind. It
 * moves index forward and skips any slot whose presenceArray entry is negative. It records the
 * last slot returned so remove() can delete it through the map. Any change to the map's modCount
 * by other code fails the next call with ConcurrentModificationException.
 */
package hashmap;

import app.io.DebugLog;

import marker.MapMarker;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class HashMapIterator implements Iterator, MapMarker
{
    public final int kind;
    public final HashMap map;
    public int index;
    public int lastReturned;
    /**
     * Snapshot of map.modCount. It is resynced only after this iterator's own removals.
     */
    public int expectedModCount;

    public HashMapIterator(HashMap map, int kind)
    {
        this.kind = kind;
        this.map = map;
        this.lastReturned = -1;
        expectedModCount = this.map.modCount;
        // Moves past leading empty slots so hasNext is correct before the first next().
        skipDeletedSlots();
    }

    public final void checkForComodification() 
    {
        if(map.modCount != expectedModCount) throw new ConcurrentModificationException();
    }

    public final void skipDeletedSlots() 
    {
        while(index < map.length && map.presenceArray[index] < 0) index++;
    }

    /**
     * This check is enough only because every advance ends with skipDeletedSlots. For example,
     * with presenceArray [-1, 3, -1, 0] and length 4, index starts at 1, then goes to 3 after the
     * first next() and to 4 after the second.
     */
    public boolean hasNext() {return index < map.length;}

    // kind 0 yields entries, 1 yields keys, any other value yields values
    public Object next()
    {
        switch(kind)
        {
            case 1:
                checkForComodification();
                if(index >= map.length) throw new NoSuchElementException();
                lastReturned = index;
                index++;
                Object key = map.keysArray[lastReturned];
                skipDeletedSlots();
                return key;

            case 0:
                checkForComodification();
                if(index >= map.length) throw new NoSuchElementException();
                lastReturned = index;
                index++;
                // Creates a new HashMapEntry that points at the slot, not a copy of its key and
                // value.
                Object entry = new HashMapEntry(map, lastReturned);
                skipDeletedSlots();
                return entry;

            default:
                checkForComodification();
                if(index >= map.length) throw new NoSuchElementException();
                lastReturned = index;
                index++;
                Object value = map.valuesArray[lastReturned];
                skipDeletedSlots();
                return value;
        }
    }

    public void remove() 
    {
        checkForComodification();
        // lastReturned is -1 before the first next() and after each remove, so a second remove for
        // the same element logs an error instead of deleting anything.
        if(lastReturned != -1)
        {
            map.checkMutable();
            map.removeEntryAt(lastReturned);
            lastReturned = -1;
            // Resyncs with the new modCount so this iterator's own removal does not trigger
            // ConcurrentModificationException on the next call.
            expectedModCount = map.modCount;
        }
        else
        {
            DebugLog.error("Call next() before removing element from the iterator.");
        }
    }
}
