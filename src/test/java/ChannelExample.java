/*
 * Acts as the Dart side against a Robolectric MainActivity. It reads the calls from a JSON file
 * and turns their numbers into the types the standard codec delivers. It sends each call in turn
 * and then pumps the main looper until a reply arrives or the timeout passes. Calls run strictly
 * one after another, so a call that never replies costs the full timeout before the next one is
 * sent.
 */
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.customer.display.app_customer_display.MainActivity;
import com.google.gson.Gson;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import plugin.ResponseSender;

/**
 * The Dart side's part, and no more: starts the launcher activity, sends each call of the JSON
 * file given by -Dcalls=FILE ([{"channel", "method", "arguments"}]) on its channel, and prints one
 * line per reply. Run: mvn -q test -Dtest=ChannelExample -Dcalls=FILE [-Dreply.timeout=SECONDS]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChannelExample {

    @Test
    public void run() throws Exception {
        // LONG_OR_DOUBLE reads whole JSON numbers as Long, and dartValue then narrows them;
        // without it every number would arrive as Double.
        Gson gson = new Gson().newBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
        List<Map<String, Object>> calls = gson.fromJson(
                Files.readString(Paths.get(System.getProperty("calls"))),
                new TypeToken<List<Map<String, Object>>>() { }.getType());
        // The timeout defaults to 60 seconds when -Dreply.timeout is absent.
        long timeout = TimeUnit.SECONDS.toMillis(Long.getLong("reply.timeout", 60));
        // The device's Bluetooth is on, so the Bluetooth printer can be reached.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // setup drives the activity through create, start and resume, so its channels are
        // registered before the first call.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        for (Map<String, Object> call : calls) {
            // A one-element array lets the anonymous sender store the reply in a local that the
            // polling loop reads.
            String[] reply = new String[1];
            controller.get().flutterEngine.c.i.invokeMethod((String) call.get("channel"),
                    (String) call.get("method"), dartValue(call.get("arguments")), new ResponseSender() {
                        @Override
                        public void send(Object result) {
                            reply[0] = "reply: " + result;
                        }

                        @Override
                        public void notImplemented() {
                            reply[0] = "not implemented";
                        }

                        @Override
                        public void error(String code, String message, Object details) {
                            reply[0] = "error: " + code + " " + message;
                        }
                    });
            // Replies posted from pool threads reach the main looper, so each pass idles it to
            // deliver them, then sleeps 20 ms to let the background work progress.
            long end = System.currentTimeMillis() + timeout;
            while (reply[0] == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // "no reply" means the deadline passed with nothing sent back.
            System.out.println(call.get("method") + " -> " + (reply[0] == null ? "no reply" : reply[0]));
        }
        // Takes the activity through pause, stop and destroy so that whatever it holds is let go.
        controller.pause().stop().destroy();
    }

    /** Numbers as the standard codec hands them over: whole numbers as Integer (Long if larger). */
    private static Object dartValue(Object json) {
        // For example, 5 becomes Integer 5, while 3000000000 does not fit an int and stays Long.
        if (json instanceof Long) {
            long value = (Long) json;
            return value == (int) value ? (Object) (int) value : (Object) value;
        }
        // Maps and lists are rebuilt with each value converted recursively; map keys are left as
        // they are.
        if (json instanceof Map) {
            java.util.HashMap<Object, Object> map = new java.util.HashMap<>();
            ((Map<?, ?>) json).forEach((k, v) -> map.put(k, dartValue(v)));
            return map;
        }
        if (json instanceof List) {
            java.util.ArrayList<Object> list = new java.util.ArrayList<>();
            ((List<?>) json).forEach(v -> list.add(dartValue(v)));
            return list;
        }
        // Doubles, strings, booleans and null pass through unchanged.
        return json;
    }
}
