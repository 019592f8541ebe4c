/*
 * Checks listeners behind the Flutter plugin bridge under Robolectric, each reporting through
 * Replies, which records every outgoing reply. A share result must reach the caller once, and only
 * for its own request code. Connectivity broadcasts must turn the active network's transports into
 * names. Window area runnables must pass each kind of session end to their callbacks, and a global
 * focus listener must report focus entering and leaving one view's subtree.
 */
package share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.printer.GlobalFocusListener;

import androidx.window.area.WindowAreaControllerImpl;
import androidx.window.area.WindowAreaSessionCallback;
import androidx.window.area.KindRunnable;

import dev.fluttercommunity.plus.connectivity.Connectivity;
import dev.fluttercommunity.plus.connectivity.ConnectivityBroadcastReceiver;

import dev.fluttercommunity.plus.share.SharePlusPendingIntent;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.mutatorsstack.FlutterMutatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import plugin.ResponseSender;

@RunWith(RobolectricTestRunner.class)
public class PluginListenersTest {
    /**
     * Stores successes as they are and turns notImplemented and error into strings, so every reply
     * can be compared in one list.
     */
    static class Replies implements ResponseSender {
        final List<Object> sent = new ArrayList<>();

        @Override
        public void send(Object result) {
            sent.add(result);
        }

        @Override
        public void notImplemented() {
            sent.add("notImplemented");
        }

        @Override
        public void error(String code, String message, Object details) {
            sent.add("error " + code);
        }
    }

    @Test
    public void shareResultReachesTheCallerOnce() {
        FlutterActivity activity = Robolectric.buildActivity(FlutterActivity.class).setup().get();
        ShareResultListener listener = new ShareResultListener();
        // The listener gets a fresh completion flag and the recording sender directly, not through
        // a plugin call.
        listener.completed = new AtomicBoolean(false);
        Replies replies = new Replies();
        listener.callback = replies;
        activity.flutterEngine.activityBinding.activityResultListeners.add(listener);
        // Simulates the system reporting which target was chosen in the share chooser, through the
        // standard chosen-component extra.
        new SharePlusPendingIntent().onReceive(activity, new Intent()
                .putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("com.mail", "com.mail.Compose")));

        // A result for another request code is ignored. The first result for 22643 sends the
        // flattened component name, and the repeat sends nothing more.
        shadowOf(activity).callOnActivityResult(7, Activity.RESULT_OK, null);
        shadowOf(activity).callOnActivityResult(22643, Activity.RESULT_OK, null);
        shadowOf(activity).callOnActivityResult(22643, Activity.RESULT_OK, null);

        assertEquals(List.of("com.mail/com.mail.Compose"), replies.sent);
    }

    @Test
    public void connectivityBroadcastSendsTheActiveNetworksTypes() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        // Ethernet and VPN transports together with the internet capability make the first
        // broadcast report both names.
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
        Replies events = new Replies();
        context.registerReceiver(new ConnectivityBroadcastReceiver(new Connectivity(manager), events),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts to registered receivers are delivered on the main looper, which Robolectric
        // runs only when idled.
        shadowOf(Looper.getMainLooper()).idle();
        // Without the internet capability, the same transports are reported as "none".
        shadowOf(capabilities).removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(List.of("ethernet", "vpn"), List.of("none")), events.sent);
    }

    @Test
    public void windowAreaCallbacksHearWhySessionsEnd() {
        List<Object> reasons = new ArrayList<>();
        // A null reason is recorded as "ended"; any other reason is recorded by its class's simple
        // name.
        WindowAreaSessionCallback callback = reason -> reasons.add(reason == null ? "ended" : reason.getClass().getSimpleName());
        new KindRunnable(callback, 1).run();
        new KindRunnable(new WindowAreaControllerImpl.RearDisplaySessionConsumer(callback), 2).run();
        new KindRunnable((androidx.core.util.Consumer<Object>) reasons::add, 3).run();
        // Kind 1 hands the callback an IllegalStateException, kind 2 through the rear display
        // consumer ends with a null reason, and kind 3 gives its consumer an empty list.
        assertEquals(List.of("IllegalStateException", "ended", List.of()), reasons);
    }

    @Test
    public void focusListenerTellsWhetherTheFocusIsInsideItsView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        FlutterMutatorView mutatorView = new FlutterMutatorView(activity);
        EditText inside = new EditText(activity);
        EditText outside = new EditText(activity);
        mutatorView.addView(inside);
        root.addView(mutatorView);
        root.addView(outside);
        activity.setContentView(root);
        List<Object> changes = new ArrayList<>();
        // The list holds only flags, so the listener reports the mutator view itself each time;
        // any other view would appear in the list as itself.
        root.getViewTreeObserver().addOnGlobalFocusChangeListener(new GlobalFocusListener(
                (View view, boolean hasFocus) -> changes.add(view == mutatorView ? hasFocus : view), mutatorView));

        // Focus moving into the child of the mutator view reports true; moving to the sibling
        // outside it reports false.
        inside.requestFocus();
        outside.requestFocus();

        assertEquals(List.of(true, false), changes);
    }
}
