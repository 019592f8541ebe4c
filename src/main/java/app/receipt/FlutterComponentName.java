/*
 * Pairs a name with a qualified class name made by putting a prefix before a simple name, plus a
 * legacy flag; the two shorter constructors fix the prefix to the Flutter embedding package, and
 * the one taking an unread int sets isLegacy to false.
 */
package app.receipt;

public final class FlutterComponentName {
    public final String name;
    public final String qualifiedName;
    public final boolean isLegacy;

    public FlutterComponentName(String name, String simpleName, String prefix, boolean isLegacy) {
        this.name = name;
        this.qualifiedName = prefix.concat(simpleName);
        this.isLegacy = isLegacy;
    }

    public FlutterComponentName(String name, String simpleName) {
        this(name, simpleName, "io.flutter.embedding.android.", true);
    }

    public FlutterComponentName(String name, String simpleName, int ignored) {
        this(name, simpleName, "io.flutter.embedding.android.", false);
    }
}
