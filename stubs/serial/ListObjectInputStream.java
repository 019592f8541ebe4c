// Stand-in for the shared-preferences plugin's list reader (a Flutter plugin class, not served): an
// ObjectInputStream that reads only a list of strings and refuses any other class.
package serial;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Set;

public class ListObjectInputStream extends ObjectInputStream {
    private static final Set<String> ALLOWED = Set.of(
            "java.util.ArrayList", "java.util.Arrays$ArrayList", "java.lang.String", "[Ljava.lang.String;");

    public ListObjectInputStream(InputStream in) throws IOException {
        super(in);
    }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        if (!ALLOWED.contains(desc.getName())) {
            throw new InvalidClassException("Class not allowed in a string list", desc.getName());
        }
        return super.resolveClass(desc);
    }
}
