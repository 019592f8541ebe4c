/*
 * Collection view of a HashMap's values: reads and removals go through to the map, and additions
 * are refused.
 */
package hashmap;

import marker.MapMarker;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

public final class HashMapValues extends AbstractCollection<Object> implements Collection<Object>, MapMarker
{
    public final HashMap map;

    public HashMapValues(HashMap map)
    {
        this.map = map;
    }

    public boolean add(Object value) 
    {
        throw new UnsupportedOperationException();
    }

    public boolean addAll(Collection elements) 
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Clearing this view empties the whole map, keys included.
     */
    public void clear() {map.clear();}

    public boolean contains(Object value) {return this.map.containsValue(value);}

    public boolean isEmpty() {return this.map.isEmpty();}

    /**
     * Any kind other than 0 or 1 makes the iterator yield values.
     */
    public Iterator iterator() {return new HashMapIterator(this.map, 2);}

    public boolean remove(Object value) 
    {
        map.checkMutable();
        // Removes only the slot that indexOfValue reports, so when other keys share the value
        // their entries stay.
        int i = map.indexOfValue(value);
        if(i < 0) return false;
        else map.removeEntryAt(i);
        return true;
    }

    public boolean removeAll(Collection elements)
    {
        map.checkMutable();
        // Checks mutability before AbstractCollection walks the values and deletes through the
        // iterator's remove.
        return super.removeAll(elements);
    }

    public boolean retainAll(Collection elements) 
    {
        map.checkMutable();
        return super.retainAll(elements);
    }

    public int size() {return this.map.size;}
}
