// Stand-in for the Flutter engine's EngineLifecycleListener (a host, not rebuilt): told when the engine
// is about to be destroyed (onDestroy) and when its state is to be cleared (cleanup).
package app.receipt;

public interface CleanupCallback {
    void onDestroy();

    void cleanup();
}
