// Stand-in for the terminal's on-device payment app (a host): one Service that serves, by the
// action it is bound with, the bridge (BRIDGE: init, doTrans, abortTrans), the older messenger
// service (MESSENGER: what 2 cancels the payment in progress), the QChip bridge (QCHIP) and the
// callback service (any other action: what 1 registers the client, what 2 is a request, ahead of
// whose reply the steps in `steps` are sent; what 3 and 8 are the client's answers). Requests are
// answered in-process by the terminal stand-in's Commands; the card commands (input account A50,
// PIN block A28, authorize A40, remove card A54) are its own, with the steps of its screens, which
// the callback service's client answers (none when `steps` plays a script of its own, or over the
// bridge). Tests bind it through Robolectric.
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
    /** The card the customer presents when the client keys in none (PAN, expiry MMYY), and the PIN entered. */
    public volatile String pan = "4761739001010010";
    public volatile String expiry = "1230";
    public volatile String pin = "1234";

    private final Semaphore answered = new Semaphore(0);
    private volatile CountDownLatch abort = new CountDownLatch(0);
    private volatile Messenger client;
    private final HandlerThread thread = new HandlerThread("payment-app");
    private Messenger service;
    private Messenger legacy;
    private String publicKey;
    /** True while the callback service answers with no scripted steps: its client takes the card steps. */
    private volatile boolean stepping;
    private volatile String lastPan = pan;
    private int ksn;

    {
        commands.handlers.put("A50", this::inputAccount);
        commands.handlers.put("A28", (request, link) -> pinBlock(request, Commands.field(request, 3)));
        commands.handlers.put("A40", (request, link) -> pinBlock(request, lastPan));
        commands.handlers.put("A54", this::removeCard);
    }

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
        stepping = steps.isEmpty();
        String reply = answer(request);
        stepping = false;
        send(2, json("msg", reply));
    }

    /**
     * A50: the account is keyed in by the client at INPUT_ACCOUNT or read from the card; then the
     * expiry, CVV and ZIP code where the request prompts for them (request fields 16 to 18).
     */
    private String[] inputAccount(String[] request, Terminal.Link link) throws InterruptedException {
        JSONObject answer = ask("INPUT_ACCOUNT");
        String account = answer == null ? "" : answer.optString("value");
        if (answer != null && answer.optInt("code") != 0) {
            return new String[]{Commands.ABORTED, "ABORTED"};
        }
        String luhn = "";
        if (!account.isEmpty()) {
            luhn = luhn(account) ? "0" : "1";
            step(8, json("state", "0".equals(luhn) ? "STATE_INPUT_LUHN_CHECK_OK" : "STATE_INPUT_LUHN_CHECK_ERROR",
                    "can_send_back", false));
        }
        lastPan = account.isEmpty() ? pan : account;
        step(6, json("state", "INPUT_ACCOUNT", "value2", lastPan));
        // the card data: expiry, cardholder, service code, CVV, ZIP code
        String[] card = {expiry, "", "", "", ""};
        String[] prompts = {"EXP_DATE", "VCODE", "ZIP_CODE"};
        int[] slots = {0, 3, 4};
        for (int i = 0; i < prompts.length; i++) {
            if ("1".equals(Commands.field(request, 16 + i))) {
                answer = ask(prompts[i]);
                if (answer != null && answer.optInt("code") != 0) {
                    return new String[]{Commands.ABORTED, "ABORTED"};
                }
                card[slots[i]] = answer == null ? card[slots[i]] : answer.optString("value");
                step(6, json("state", prompts[i]));
            }
        }
        return new String[]{Commands.OK, "OK", account.isEmpty() ? "1" : "0", "", "", "", lastPan, Commands.masked(lastPan),
                "", "", "", "", "", "", "", "", "", "", "", String.join(Commands.US, card), "", "", "", luhn};
    }

    /**
     * A28 and A40: the customer enters the PIN (ENTER_PIN, one ADD_PIN_CHAR a digit); the reply
     * holds its ISO 9564 format 0 block for the account and a new KSN. A40 approves and echoes the
     * amount as EMV tag 9F02.
     */
    private String[] pinBlock(String[] request, String account) throws InterruptedException {
        step(3, json("state", "ENTER_PIN", "can_send_back", true));
        for (int i = 0; i < pin.length(); i++) {
            step(8, json("state", "ADD_PIN_CHAR", "can_send_back", false));
        }
        step(6, json("state", "ENTER_PIN"));
        StringBuilder block = new StringBuilder();
        String pinField = String.format("0%X%-14s", pin.length(), pin).replace(' ', 'F');
        String digits = account.length() > 12 ? account.substring(account.length() - 13, account.length() - 1) : "";
        String panField = String.format("0000%12s", digits).replace(' ', '0');
        for (int i = 0; i < 16; i++) {
            block.append(Integer.toHexString(Character.digit(pinField.charAt(i), 16)
                    ^ Character.digit(panField.charAt(i), 16)).toUpperCase());
        }
        String ksn;
        synchronized (this) {
            ksn = String.format("FFFF9876543210E%05X", ++this.ksn);
        }
        if ("A28".equals(request[0])) {
            return new String[]{Commands.OK, "OK", block.toString(), ksn, ""};
        }
        String amount = String.format("%012d", Commands.number(Commands.field(request, 3)));
        return new String[]{Commands.OK, "OK", "0", "0", "0", block.toString(), ksn, "9F0206" + amount, "", ""};
    }

    /** A54: the customer is asked to remove the card (WARN_REMOVE_CARD) and does. */
    private String[] removeCard(String[] request, Terminal.Link link) throws InterruptedException {
        step(3, json("state", "WARN_REMOVE_CARD", "can_send_back", false));
        step(6, json("state", "WARN_REMOVE_CARD"));
        return new String[]{Commands.OK, "OK"};
    }

    /** A step to the client of the callback service; none when the bridge answers. */
    private void step(int what, String json) {
        if (stepping) {
            send(what, json);
        }
    }

    /** A step the client answers: its answer, or null when the bridge answers or none came. */
    private JSONObject ask(String state) throws InterruptedException {
        if (!stepping) {
            return null;
        }
        answered.drainPermits();
        send(3, json("state", state, "can_send_back", true, "support_area", supportArea));
        if (!answered.tryAcquire(ANSWER_WAIT, TimeUnit.MILLISECONDS)) {
            return null;
        }
        String last = answers.get(answers.size() - 1);
        try {
            return new JSONObject(last.substring(last.indexOf('{')));
        } catch (JSONException e) {
            return null;
        }
    }

    static boolean luhn(String account) {
        int sum = 0;
        for (int i = 0; i < account.length(); i++) {
            int digit = account.charAt(account.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? digit : digit * 2 / 10 + digit * 2 % 10;
        }
        return sum % 10 == 0;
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
