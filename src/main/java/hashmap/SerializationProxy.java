/*
 * Rewrites a HashMap in a fixed serial form: a zero flag byte, the entry count as an int, and then
 * each key followed by its value. On reading, it rebuilds the map, marks it read-only and returns
 * it in place of the proxy.
 */
package hashmap;

import unnamed.Strings;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Map;

/**
 * Externalizable requires a public no-argument constructor, which this class gets from the default
 * constructor.
 */
public final class SerializationProxy implements Externalizable
{
    private static final long serialVersionUID = 0;
    public HashMap map;

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        byte flags = in.readByte();
        // Any flag byte other than 0 is rejected, matching what writeExternal writes.
        if(flags != 0) throw new InvalidObjectException(Strings.concat(flags, "Unsupported flags value: "));

        int size = in.readInt();
        if(size < 0) throw new InvalidObjectException(new StringBuilder().append("Illegal size value: ").append(size).append(".").toString());

        // The map is sized to the stored count. When the same key appears twice, put keeps the
        // later value, so size can end up below the stored count.
        HashMap hashMap = new HashMap(size);
        for(int i = 0; i < size; i++)
        {
            Object key = in.readObject();
            Object value = in.readObject();
            hashMap.put(key, value);
        }
        // Called on the newly built map before isReadOnly is set, so the map is checked while it
        // is still open to changes.
        hashMap.checkMutable();
        hashMap.isReadOnly = true;
        // An empty result is replaced by the shared HashMap.EMPTY instead of a new empty map.
        this.map = hashMap.size > 0 ? hashMap : HashMap.EMPTY;
    }

    // the deserialized proxy is replaced by the rebuilt map
    private Object readResolve() {return this.map;}

    public void writeExternal(ObjectOutput out) throws IOException
    {
        out.writeByte(0);
        out.writeInt(map.size);

        // Entries are written in the entry set's iteration order. readExternal rebuilds the map by
        // putting them back in that same order.
        for(Map.Entry entry : (Iterable<Map.Entry>) map.entrySet())
        {
            out.writeObject(entry.getKey());
            out.writeObject(entry.getValue());
        }
    }
}
