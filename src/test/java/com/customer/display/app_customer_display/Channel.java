package com.customer.display.app_customer_display;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.HashMap;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import plugin.ResponseSender;

/** The Dart side in tests: starts the launcher activity and sends method calls on its channels. */
final class Channel {
    static final String POS = "<poslinklib>";
    final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

    /** Sends a call; the array gets its reply ("not implemented", "error: ..." or the value's text). */
    String[] send(String channel, String method, Object arguments) {
        String[] reply = new String[1];
        controller.get().flutterEngine.c.i.invokeMethod(channel, method, arguments, new ResponseSender() {
            public void send(Object result) { reply[0] = String.valueOf(result); }
            public void notImplemented() { reply[0] = "not implemented"; }
            public void error(String code, String message, Object details) { reply[0] = "error: " + message; }
        });
        return reply;
    }

    /** Idles the main looper until the reply comes. */
    static String await(String[] reply) throws InterruptedException {
        for (int i = 0; i < 1000 && reply[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("no reply", reply[0]);
        return reply[0];
    }

    String call(String method, Object arguments) throws InterruptedException {
        return await(send(POS, method, arguments));
    }

    void close() {
        controller.pause().stop().destroy();
    }

    /** A map of the given keys and values, as the Dart side's maps arrive. */
    static HashMap<String, Object> map(Object... keysAndValues) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
