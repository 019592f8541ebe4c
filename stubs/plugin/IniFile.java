// Stand-in for the Flutter embedding's MethodCall (a host, not rebuilt): the method name and its
// arguments as the standard codec decodes them (maps, lists, strings, numbers, booleans, null).
package plugin;

import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class IniFile {
    public final String method;
    public final Object arguments;
    /** A native library found in an APK: the open archive and its entry. */
    public ZipFile zipFile;
    public ZipEntry zipEntry;

    /** The empty result of a library lookup, filled by the caller. */
    public IniFile(int kind) {
        this(null, null);
    }

    public IniFile(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
