// Stand-in for the Flutter embedding's FlutterInjector (a host, not rebuilt): the one instance.
package plugin;

public final class Injector {
    private static final Injector INSTANCE = new Injector();

    private Injector() {
    }

    public static Injector instance() {
        return INSTANCE;
    }
}
