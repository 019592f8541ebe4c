// Stand-in for androidx.window's WindowAreaControllerImpl (Google Maven only, not served). This device
// has no rear display or second screen, so a session asked for ends at once with the reason; a rear
// display session that the system ends is reported to its callback as ended normally.
package androidx.window.area;

public class WindowAreaControllerImpl {
    static void a(WindowAreaSessionCallback callback) {
        callback.onSessionEnded(new IllegalStateException("The WindowArea feature is currently not available to be entered"));
    }

    static void b(WindowAreaPresentationSessionCallback callback) {
        callback.onSessionEnded(new IllegalStateException("The WindowArea feature is currently not available to be entered"));
    }

    public static class RearDisplaySessionConsumer {
        public final WindowAreaSessionCallback appCallback;

        public RearDisplaySessionConsumer(WindowAreaSessionCallback appCallback) {
            this.appCallback = appCallback;
        }

        static void b(RearDisplaySessionConsumer consumer) {
            consumer.appCallback.onSessionEnded(null);
        }
    }
}
