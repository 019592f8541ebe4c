// Stand-in for the Flutter embedding's MethodCall (a host, not rebuilt): the method name and its
// arguments as the standard codec decodes them (maps, lists, strings, numbers, booleans, null).
package plugin;

public class IniFile {
    public final String method;
    public final Object arguments;

    public IniFile(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
