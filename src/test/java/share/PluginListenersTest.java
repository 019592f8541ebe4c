package share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import dev.fluttercommunity.plus.share.SharePlusPendingIntent;

import io.flutter.embedding.android.FlutterActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import plugin.ResponseSender;

@RunWith(RobolectricTestRunner.class)
public class PluginListenersTest {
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
        listener.completed = new AtomicBoolean(false);
        Replies replies = new Replies();
        listener.callback = replies;
        activity.flutterEngine.activityBinding.activityResultListeners.add(listener);
        new SharePlusPendingIntent().onReceive(activity, new Intent()
                .putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("com.mail", "com.mail.Compose")));

        shadowOf(activity).callOnActivityResult(7, Activity.RESULT_OK, null);
        shadowOf(activity).callOnActivityResult(22643, Activity.RESULT_OK, null);
        shadowOf(activity).callOnActivityResult(22643, Activity.RESULT_OK, null);

        assertEquals(List.of("com.mail/com.mail.Compose"), replies.sent);
    }
}
