// Stand-in for the payment terminal (a device): the terminal's side of each command, answered
// from the request's own values, with the state of one run of the terminal (the payments approved
// since the last batch close, the uploaded resource files). Its printer appends what it prints to
// the file "terminal" in the folder of the system property printer.out.dir (default: the working
// folder). The card the customer presents for T14 and T18 is the system property terminal.card,
// EDCTYPE:PAN (none without it). Terminal carries requests here; add a command by putting a
// Handler in handlers.
package terminal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Commands {
    public static final String OK = "000000";
    public static final String ABORTED = "100001";
    public static final String ERROR = "100002";
    public static final String NOT_FOUND = "100003";
    /** The command that stops the exchange in progress. */
    public static final String CANCEL = "A14";
    /** The command that prints on the terminal's printer: print data, cut mode. */
    public static final String PRINT = "A60";
    /** The A35 status reports a payment sends when asked to (REPORTSTATUS=1): card wait, host. */
    public static final int STATUS_CARD = 1;
    public static final int STATUS_HOST = 2;
    /** Transaction type codes: return, and the void ones (a void refers to its original). */
    public static final int RETURN = 2;
    public static final int VOID_FIRST = 16;
    public static final int VOID_LAST = 22;
    static final String US = "\u001f";

    public interface Handler {
        /** The reply's fields after its command and version: result code, result text, ... */
        String[] answer(String[] request, Terminal.Link link) throws IOException, InterruptedException;
    }

    public static final class Txn {
        public final int tender;
        public final int type;
        public final long amount;
        public final String refNum;
        public final String ecrRefNum;
        public boolean voided;

        Txn(int tender, int type, long amount, String refNum, String ecrRefNum) {
            this.tender = tender;
            this.type = type;
            this.amount = amount;
            this.refNum = refNum;
            this.ecrRefNum = ecrRefNum;
        }

        boolean counted() {
            return !voided && (type < VOID_FIRST || type > VOID_LAST);
        }
    }

    public final Map<String, Handler> handlers = new HashMap<>();
    /** Payments approved since the last batch close. */
    public final List<Txn> batch = new ArrayList<>();
    /** Resource files uploaded, by package type. */
    public final Map<String, byte[]> uploads = new HashMap<>();
    /** Milliseconds a payment waits for the card, and then for the host; a cancel ends the wait. */
    public volatile int holdMs;
    private int lastRef;
    private int batchNum = 1;

    public Commands() {
        for (int i = 0; i <= 18; i += 2) {
            handlers.put(String.format("T%02d", i), this::payment);
        }
        handlers.put("B00", this::batchClose);
        handlers.put("A18", this::upload);
        handlers.put(PRINT, this::print);
    }

    /** The whole reply to a classic request: command, version, then the handler's fields. */
    public String[] answer(String[] request, Terminal.Link link) throws IOException, InterruptedException {
        Handler handler = handlers.get(request[0]);
        String[] fields = handler == null ? new String[]{ERROR, "UNSUPPORTED COMMAND"} : handler.answer(request, link);
        String[] reply = new String[fields.length + 2];
        reply[0] = replyCommand(request[0]);
        reply[1] = "1.64";
        System.arraycopy(fields, 0, reply, 2, fields.length);
        return reply;
    }

    static String replyCommand(String command) {
        try {
            return command.charAt(0) + String.format("%02d", Integer.parseInt(command.substring(1)) + 1);
        } catch (RuntimeException e) {
            return command;
        }
    }

    static String field(String[] values, int index) {
        return index >= 0 && index < values.length ? values[index] : "";
    }

    static long number(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Txx: approve the amount asked for; a return or void refers to its original by OrigRefNum. A
     * request with no account group (cash T10, T14, T16) gets a reply with none either. T14 and
     * T18 are no payments: they answer the presented card (presentedCard).
     */
    String[] payment(String[] request, Terminal.Link link) throws IOException, InterruptedException {
        String command = request[0];
        int tender = (int) number(command.substring(1)) / 2;
        int type = (int) number(field(request, 2));
        long amount = number(field(request, 3).split(US, -1)[0]);
        boolean hasAccount = !Arrays.asList("T10", "T14", "T16").contains(command);
        int traceAt = hasAccount ? 5 : 4;
        String[] trace = field(request, traceAt).split(US, -1);
        boolean reports = false;
        for (String value : request) {
            reports |= Arrays.asList(value.split(US)).contains("REPORTSTATUS=1");
        }
        if (reports) {
            link.report(STATUS_CARD);
        }
        if (link.hold(holdMs)) {
            return new String[]{ABORTED, "ABORTED"};
        }
        if (reports) {
            link.report(STATUS_HOST);
        }
        if (link.hold(holdMs)) {
            return new String[]{ABORTED, "ABORTED"};
        }
        if ("T14".equals(command) || "T18".equals(command)) {
            return presentedCard("T14".equals(command));
        }
        String account = tender <= 4 ? field(request, 4).split(US, -1)[0] : "";
        Txn txn;
        synchronized (this) {
            Txn original = null;
            String origRef = field(trace, 3);
            boolean isVoid = type >= VOID_FIRST && type <= VOID_LAST;
            if (isVoid || (type == RETURN && !origRef.isEmpty())) {
                for (Txn t : batch) {
                    original = t.refNum.equals(origRef) && t.counted() ? t : original;
                }
                if (original == null) {
                    return new String[]{NOT_FOUND, "ORIGINAL TRANSACTION NOT FOUND"};
                }
                if (isVoid || amount == 0) {
                    amount = original.amount;
                }
                original.voided = isVoid;
            }
            txn = new Txn(tender, type, amount, String.format("%06d", ++lastRef), field(trace, 0));
            batch.add(txn);
        }
        String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String brand = account.isEmpty() ? "" : account.startsWith("4") ? "01" : account.startsWith("5") ? "02"
                : account.startsWith("3") ? "03" : account.startsWith("6") ? "05" : "99";
        String[] reply = {OK, "APPROVED",
                String.join(US, "APPROVED", "", "A" + txn.refNum, "H" + txn.refNum, txn.refNum, "" + batchNum),
                field(request, 2),
                "" + amount,
                String.join(US, account.length() > 4 ? account.substring(account.length() - 4) : account,
                        "", "", "", "", "", brand),
                String.join(US, txn.refNum, txn.ecrRefNum, time, field(trace, 1))};
        return hasAccount ? reply : new String[]{reply[0], reply[1], reply[2], reply[3], reply[4], reply[6]};
    }

    /**
     * The card presented (terminal.card, EDCTYPE:PAN): T14 answers its EDC type and masked PAN, T18
     * the masked PAN; no card is an error. Neither gets a reference number or goes into the batch.
     */
    static String[] presentedCard(boolean withType) {
        String[] card = System.getProperty("terminal.card", "").split(":", 2);
        if (card.length < 2) {
            return new String[]{ERROR, "NO CARD"};
        }
        String masked = masked(card[1]);
        return withType ? new String[]{OK, "OK", card[0], masked} : new String[]{OK, "OK", masked};
    }

    /** A PAN with only its first 6 and last 4 digits shown. */
    static String masked(String pan) {
        return pan.substring(0, 6) + pan.substring(6, pan.length() - 4).replaceAll(".", "*") + pan.substring(pan.length() - 4);
    }

    /** B00: the counts and totals approved since the last close, per tender, then a new batch. */
    synchronized String[] batchClose(String[] request, Terminal.Link link) {
        long[] counts = new long[7];
        long[] amounts = new long[7];
        long count = 0;
        long total = 0;
        for (Txn t : batch) {
            if (t.counted() && t.tender < 7) {
                long signed = t.type == RETURN ? -t.amount : t.amount;
                counts[t.tender]++;
                amounts[t.tender] += signed;
                count++;
                total += signed;
            }
        }
        batch.clear();
        String[] reply = {OK, "OK", "" + batchNum, "" + count, "" + total,
                new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()), join(counts), join(amounts)};
        batchNum++;
        return reply;
    }

    private static String join(long[] values) {
        StringBuilder text = new StringBuilder();
        for (long value : values) {
            text.append(text.length() == 0 ? "" : "=").append(value);
        }
        return text.toString();
    }

    /** A18: one base64 chunk of a resource file, placed at its offset. */
    String[] upload(String[] request, Terminal.Link link) {
        return store(field(request, 5), field(request, 2), field(request, 3))
                ? new String[]{OK, "OK"} : new String[]{ERROR, "DATA ERROR"};
    }

    synchronized boolean store(String packageType, String offset, String data) {
        try {
            byte[] chunk = Base64.getDecoder().decode(data);
            int at = Integer.parseInt(offset);
            byte[] file = uploads.getOrDefault(packageType, new byte[0]);
            file = Arrays.copyOf(file, Math.max(file.length, at + chunk.length));
            System.arraycopy(chunk, 0, file, at, chunk.length);
            uploads.put(packageType, file);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** A60: the print data, appended to the printer's file; empty print data is an error. */
    synchronized String[] print(String[] request, Terminal.Link link) throws IOException {
        String data = field(request, 2);
        if (data.isEmpty()) {
            return new String[]{ERROR, "PRINT DATA EMPTY"};
        }
        Files.write(Paths.get(System.getProperty("printer.out.dir", "."), "terminal"),
                (data + "\n").getBytes(StandardCharsets.ISO_8859_1), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return new String[]{OK, "OK"};
    }

    /**
     * A PJ request: {"version", "request": [{"command", "properties"}]} gets one answer per
     * command, {"command", "properties": {"resultCode", "resultTxt", "fields": [the rest]}}.
     * UploadResourceFile stores its chunk; another command is a classic one, whose request fields
     * after the command are the values of its properties, in order.
     */
    public String answerJson(String body, Terminal.Link link) throws IOException, InterruptedException {
        JsonArray replies = new JsonArray();
        try {
            for (JsonElement element : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("request")) {
                JsonObject request = element.getAsJsonObject();
                String command = request.get("command").getAsString();
                JsonObject properties = request.has("properties") ? request.getAsJsonObject("properties") : new JsonObject();
                if ("UploadResourceFile".equals(command)) {
                    boolean ok = store(text(properties, "packageType"), text(properties, "offset"), text(properties, "data"));
                    replies.add(reply(command, ok ? OK : ERROR, ok ? "OK" : "DATA ERROR"));
                    continue;
                }
                List<String> fields = new ArrayList<>();
                fields.add(command);
                for (Map.Entry<String, JsonElement> property : properties.entrySet()) {
                    fields.add(property.getValue().getAsString());
                }
                String[] answer = answer(fields.toArray(new String[0]), link);
                JsonObject reply = reply(answer[0], answer[2], answer[3]);
                JsonArray rest = new JsonArray();
                for (int i = 4; i < answer.length; i++) {
                    rest.add(answer[i]);
                }
                reply.getAsJsonObject("properties").add("fields", rest);
                replies.add(reply);
            }
        } catch (RuntimeException e) {
            replies.add(reply("", ERROR, "JSON ERROR"));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("version", "1.64");
        answer.add("response", replies);
        return answer.toString();
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsString() : "";
    }

    private static JsonObject reply(String command, String code, String text) {
        JsonObject properties = new JsonObject();
        properties.addProperty("resultCode", code);
        properties.addProperty("resultTxt", text);
        JsonObject reply = new JsonObject();
        reply.addProperty("command", command);
        reply.add("properties", properties);
        return reply;
    }
}
