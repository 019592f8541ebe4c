// Stand-in for the terminal's on-device payment app (a host): one Service that serves, by the
// action it is bound with, the bridge (BRIDGE: init, doTrans, abortTrans), the older messenger
// service (MESSENGER: what 2 cancels the payment in progress), the QChip bridge (QCHIP) and the
// callback service (any other action: what 1 registers the client, what 2 is a request, ahead of
// whose reply the steps in `steps` are sent; what 3 and 8 are the client's answers). Requests are
// answered in-process by the terminal stand-in's Commands. Tests bind it through Robolectric.
package terminal;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.pax.us.pay.std.ecr.POSLinkBridge;
import com.pax.us.pay.std.ecr.QChipBridge;
import com.pax.us.pay.std.ecr.QChipListener;

import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentApp extends Service {
    public static final String BRIDGE = "com.pax.us.std.renvanix.aidl";
    public static final String MESSENGER = "com.pax.RenvaNixMessengerService";
    public static final String QCHIP = "com.pax.us.std.ecr.aidl.qchip";
    public static final String CALLBACK = "com.pax.us.std.renvanix.callback.aidl";
    public static final List<String> ACTIONS = Arrays.asList(BRIDGE, MESSENGER, QCHIP, CALLBACK);
    /** Milliseconds a step that can be answered waits for the client's answer. */
    public static final int ANSWER_WAIT = 10000;

    /**
     * A message the callback service sends to its client: what (3 event, 6 forward, 7 fail, 8 notice)
     * and JSON, whose "state" also goes as MSG_STATE.
     */
    public static final class Step {
        public final int what;
        public final String json;

        public Step(int what, String json) {
            this.what = what;
            this.json = json;
        }
    }

    public final Commands commands = new Commands();
    /** Told by init() and to the callback client; below 1 a cancel comes through the messenger service. */
    public volatile int versionName = 1;
    public volatile boolean supportArea;
    /** The QChip detect modes served; empty when the app serves no QChip. */
    public final Set<Integer> qchipModes = new HashSet<>(Arrays.asList(1, 2, 3));
    /** The listener of the QChip detection running, or null. */
    public volatile QChipListener qchipListener;
    /** The steps sent ahead of each reply of the callback service, in order. */
    public final List<Step> steps = Collections.synchronizedList(new ArrayList<>());
    /** The client's answers to the callback service: "what state json". */
    public final List<String> answers = Collections.synchronizedList(new ArrayList<>());

    private final Semaphore answered = new Semaphore(0);
    private volatile CountDownLatch abort = new CountDownLatch(0);
    private volatile Messenger client;
    private final HandlerThread thread = new HandlerThread("payment-app");
    private Messenger service;
    private Messenger legacy;
    private String publicKey;

    private final Terminal.Link link = new Terminal.Link() {
        @Override
        public void report(int status) {
            // the bridge returns one reply per request: no status reports on the way
        }

        @Override
        public boolean hold(int ms) throws InterruptedException {
            return abort.await(ms, TimeUnit.MILLISECONDS);
        }
    };

    private final POSLinkBridge.Stub bridge = new POSLinkBridge.Stub() {
        @Override
        public String init() {
            return json("public_key", publicKey(), "version_name", versionName);
        }

        @Override
        public String doTrans(String request) {
            return json("msg", answer(request));
        }

        @Override
        public void abortTrans() {
            abort.countDown();
        }
    };

    private final QChipBridge.Stub qchip = new QChipBridge.Stub() {
        @Override
        public String doQChip(QChipListener listener, String request) {
            if (qchipModes.isEmpty()) {
                return "";
            }
            try {
                int mode = new JSONObject(request).getJSONObject("msg").getInt("qchipMode");
                if (!qchipModes.contains(mode)) {
                    return "UNSUPPORT";
                }
                qchipListener = listener;
                return json("qchipMode", mode);
            } catch (JSONException e) {
                return "UNSUPPORT";
            }
        }

        @Override
        public void stopQChip(String request) {
            qchipListener = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        thread.start();
        service = new Messenger(new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                receive(msg);
            }
        });
        legacy = new Messenger(new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 2) {
                    abort.countDown();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        thread.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        String action = intent.getAction();
        return BRIDGE.equals(action) ? bridge : QCHIP.equals(action) ? qchip
                : MESSENGER.equals(action) ? legacy.getBinder() : service.getBinder();
    }

    /** A message to the callback service. */
    void receive(Message msg) {
        String json = msg.getData().getString("MSG_JSON");
        if (msg.what == 1) {
            client = msg.replyTo;
            send(5, json("version_name", versionName, "support_area", supportArea));
        } else if (msg.what == 2) {
            Thread exchange = new Thread(() -> exchange(json), "payment-app-exchange");
            exchange.setDaemon(true);
            exchange.start();
        } else if (msg.what == 3 || msg.what == 8) {
            answers.add(msg.what + " " + msg.getData().getString("MSG_STATE") + " " + json);
            if (msg.what == 3) {
                answered.release();
            }
        }
    }

    /** The callback service's side of a request: each step, waiting for answers where asked, then the reply. */
    private void exchange(String request) {
        try {
            for (Step step : new ArrayList<>(steps)) {
                send(step.what, step.json);
                if (step.what == 3 && new JSONObject(step.json).optBoolean("can_send_back")
                        && !answered.tryAcquire(ANSWER_WAIT, TimeUnit.MILLISECONDS)) {
                    break;
                }
            }
        } catch (JSONException | InterruptedException e) {
            // no more steps
        }
        send(2, json("msg", answer(request)));
    }

    private void send(int what, String json) {
        Message msg = Message.obtain(null, what);
        msg.getData().putString("MSG_JSON", json);
        try {
            msg.getData().putString("MSG_STATE", new JSONObject(json).optString("state"));
        } catch (JSONException e) {
            // no state
        }
        msg.replyTo = service;
        try {
            if (client != null) {
                client.send(msg);
            }
        } catch (RemoteException e) {
            client = null;
        }
    }

    /** The reply to {"msg": request, ...}: a classic frame answered by Commands, or PJ JSON. */
    String answer(String request) {
        abort = new CountDownLatch(1);
        try {
            String msg = new JSONObject(request).getString("msg");
            if (msg.startsWith("{")) {
                return commands.answerJson(msg, link);
            }
            String[] fields = Terminal.fields(msg);
            return Terminal.frame(commands.answer(fields == null ? new String[]{""} : fields, link));
        } catch (Exception e) {
            return "";
        }
    }

    private synchronized String publicKey() {
        try {
            if (publicKey == null) {
                KeyPairGenerator keys = KeyPairGenerator.getInstance("EC");
                publicKey = Base64.getEncoder().encodeToString(keys.generateKeyPair().getPublic().getEncoded());
            }
            return publicKey;
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    private static String json(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json.toString();
    }
}
