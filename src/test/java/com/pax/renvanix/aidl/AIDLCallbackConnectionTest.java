/*
 * Connects to a payment app through AIDLCallbackConnection and sends a sale while the app plays
 * four scripted step messages during the transaction. The callback records each message. For the
 * event, it also answers through the MessageSender with an input-area reply and a plain send.
 * Afterwards the test checks the reply fields, the order of the callbacks, the two answers the app
 * received, and that the sale was recorded once.
 */
package com.pax.renvanix.aidl;

import static com.pax.renvanix.aidl.PaymentApps.install;
import static com.pax.renvanix.aidl.PaymentApps.onWorker;
import static com.pax.renvanix.aidl.PaymentApps.sale;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import terminal.PaymentApp;

/** H2: a request over the callback link, with the app's step events answered on the way. */
@RunWith(RobolectricTestRunner.class)
public class AIDLCallbackConnectionTest {
    @Test
    public void requestWithEventsForwardAndFail() throws Exception {
        PaymentApp app = install("com.example.pay", PaymentApp.ACTIONS.toArray(new String[0]));
        // Lets sendInputArea succeed, which the expected "area true" entry depends on.
        app.supportArea = true;
        app.steps.add(new PaymentApp.Step(3, "{\"state\":\"INPUT_ACCOUNT\",\"can_send_back\":true}"));
        app.steps.add(new PaymentApp.Step(6, "{\"state\":\"INPUT_ACCOUNT\",\"value2\":\"4111111111111111\"}"));
        app.steps.add(new PaymentApp.Step(8, "{\"state\":\"ADD_SECURITY_CHAR\"}"));
        app.steps.add(new PaymentApp.Step(7, "{\"value\":\"100001\",\"value2\":\"TIMEOUT\"}"));
        // The list is synchronized because the callbacks run off the test thread and the test
        // reads the list afterwards.
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        AIDLCallbackConnection.AIDLCallback callback = new AIDLCallbackConnection.AIDLCallback() {
            @Override
            public void onEvent(String state, AIDLCallbackConnection.MessageSender sender) {
                events.add("event " + state + " v" + sender.getVersionCode());
                // The expected app.answers shows this reply arriving with the leading number 8,
                // and the send below with 3.
                events.add("area " + sender.sendInputArea("INPUT_ACCOUNT", "{\"x\":1}"));
                sender.send("INPUT_ACCOUNT", "{\"code\":0}");
            }

            @Override
            public void onNotify(String pack) {
                events.add("notify " + pack);
            }

            @Override
            public void onFail(String pack) {
                events.add("fail " + pack);
            }

            @Override
            public void onForward(String pack) {
                events.add("forward " + pack);
            }
        };
        AIDLCallbackConnection link = new AIDLCallbackConnection(RuntimeEnvironment.getApplication(),
                new AIDLCallbackConnection.ConnectParam(PaymentApp.CALLBACK), "", callback);
        // onWorker runs the blocking call on another thread while it idles the main looper, where
        // the bind completes.
        assertEquals("SUCC", onWorker(() -> link.connect(5000)));

        String reply = onWorker(() -> link.doCommunication(sale("1234", "E7")));

        // The reply is split on the field separator: field 1 is the command, field 3 the result
        // code and field 7 the amount.
        String[] fields = reply.split("\u001c");
        assertEquals("T01", fields[1]);
        assertEquals("000000", fields[3]);
        assertEquals("1234", fields[7]);
        // The four steps arrive in the order they were added, as event, forward, notify and fail;
        // only the first step reaches onEvent and gets answered.
        assertEquals("[event {\"state\":\"INPUT_ACCOUNT\",\"can_send_back\":true} v1, area true, "
                + "forward {\"state\":\"INPUT_ACCOUNT\",\"value2\":\"4111111111111111\"}, "
                + "notify {\"state\":\"ADD_SECURITY_CHAR\"}, fail {\"value\":\"100001\",\"value2\":\"TIMEOUT\"}]",
                events.toString());
        assertEquals("[8 INPUT_ACCOUNT {\"x\":1}, 3 INPUT_ACCOUNT {\"code\":0}]", app.answers.toString());
        assertEquals(1, app.commands.batch.size());
        link.disconnect();
        assertTrue(!link.connected);
    }
}
