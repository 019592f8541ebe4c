// Stand-in for the payment terminal (a device). It listens on 127.0.0.1 on a given port in one of
// four modes: "tcp" and "ssl" carry classic frames (STX, flag "0", FS, command, FS-separated
// fields, ETX, LRC) with ACK/NAK/EOT, also over the serial cable through the Casio port
// stand-ins, and PJ JSON in packets (STX, "PJ" header, JSON, LRC; the answer after the request's
// last packet, in packets of packetSize chars, then EOT); "http" and "https" carry the classic
// frames as GET /?<base64 frame> answered by "200 OK" with the frame as body, and PJ JSON posted
// to /RenvaNixJSON. Status reports (classic A35, PJ "ReportStatus") go ahead of the reply when the
// request asks for them; a cancel (A14, PJ "Cancel") stops a payment waiting for its card.
// Commands answers each command from the request's own values.
// Start: terminal.Terminal tcp|ssl|http|https PORT [HOLD_MS [KEYSTORE.p12 PASSWORD]]
package terminal;

import com.google.gson.JsonParser;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public class Terminal {
    static final char STX = 0x02;
    static final char ETX = 0x03;
    static final char EOT = 0x04;
    static final char ACK = 0x06;
    static final char NAK = 0x15;
    static final String FS = "\u001c";

    /** What a command handler may do on the link while it answers. */
    public interface Link {
        /** Sends an A35 status report ahead of the reply. */
        void report(int status) throws IOException, InterruptedException;

        /** Waits ms milliseconds; true when a cancel came meanwhile. */
        boolean hold(int ms) throws IOException, InterruptedException;
    }

    /** A link that carries no status reports and where no cancel comes. */
    static final Link QUIET = new Link() {
        @Override
        public void report(int status) {
        }

        @Override
        public boolean hold(int ms) throws InterruptedException {
            Thread.sleep(ms);
            return false;
        }
    };

    public final String mode;
    public final Commands commands = new Commands();
    /** The most chars of JSON that one PJ packet of an answer carries. */
    public volatile int packetSize = 6000;
    private final File keyStore;
    private final String password;
    private ServerSocket server;
    private final List<Socket> sockets = new ArrayList<>();

    public Terminal(String mode) {
        this(mode, null, null);
    }

    /** For "ssl" and "https": a PKCS12 key store; without one a throwaway one is made with keytool. */
    public Terminal(String mode, File keyStore, String password) {
        this.mode = mode;
        this.keyStore = keyStore;
        this.password = password;
    }

    public static void main(String[] args) throws Exception {
        Terminal terminal = args.length > 4 ? new Terminal(args[0], new File(args[3]), args[4]) : new Terminal(args[0]);
        terminal.commands.holdMs = args.length > 2 ? Integer.parseInt(args[2]) : 0;
        System.out.println("terminal (" + args[0] + ") on 127.0.0.1:" + terminal.start(Integer.parseInt(args[1])));
        Thread.currentThread().join();
    }

    /** Listens on 127.0.0.1:port (0: a free one) and returns the port. */
    public synchronized int start(int port) throws Exception {
        InetAddress local = InetAddress.getLoopbackAddress();
        if (mode.equals("ssl") || mode.equals("https")) {
            server = sslContext().getServerSocketFactory().createServerSocket(port, 50, local);
            ((SSLServerSocket) server).setEnabledProtocols(new String[]{"TLSv1.2"});
        } else {
            server = new ServerSocket(port, 50, local);
        }
        ServerSocket listening = server;
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = listening.accept();
                    synchronized (sockets) {
                        sockets.add(socket);
                    }
                    Thread serve = new Thread(() -> serve(socket), "terminal-link");
                    serve.setDaemon(true);
                    serve.start();
                }
            } catch (IOException closed) {
                // stopped
            }
        }, "terminal-accept");
        accept.setDaemon(true);
        accept.start();
        return server.getLocalPort();
    }

    public synchronized void stop() throws IOException {
        server.close();
        synchronized (sockets) {
            for (Socket socket : sockets) {
                socket.close();
            }
        }
    }

    private KeyStore keys() throws Exception {
        File file = keyStore;
        String pass = password;
        if (file == null) {
            file = new File(System.getProperty("java.io.tmpdir"), "terminal-" + System.nanoTime() + ".p12");
            file.deleteOnExit();
            pass = "terminal";
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "terminal", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                    "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", file.getPath(), "-storepass", pass, "-keypass", pass).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, pass.toCharArray());
        }
        return store;
    }

    private SSLContext sslContext() throws Exception {
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys(), (password != null ? password : "terminal").toCharArray());
        SSLContext context = SSLContext.getInstance("TLSv1.2");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private void serve(Socket socket) {
        try {
            Wire wire = new Wire(socket);
            if (mode.startsWith("http")) {
                serveHttp(wire);
            } else {
                serveFrames(wire);
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** STX flag FS fields... ETX LRC, the LRC over all after STX. */
    static String frame(String[] fields) {
        String body = "0" + FS + String.join(FS, fields) + ETX;
        return STX + body + lrc(body);
    }

    static char lrc(String data) {
        char lrc = 0;
        for (int i = 0; i < data.length(); i++) {
            lrc ^= data.charAt(i);
        }
        return lrc;
    }

    /** The fields of a request frame, or null when its LRC is wrong. */
    static String[] fields(String frame) {
        if (frame.length() < 3 || frame.charAt(0) != STX
                || lrc(frame.substring(1, frame.length() - 1)) != frame.charAt(frame.length() - 1)) {
            return null;
        }
        return frame.substring(1, frame.length() - 2).split(FS, -1);
    }

    static String[] status(int status) {
        return new String[]{"A35", "1.64", Commands.OK, "OK", "" + status};
    }

    // ---- classic frames on a byte link

    private void serveFrames(Wire wire) throws IOException, InterruptedException {
        boolean[] json = {false};
        Link link = new Link() {
            @Override
            public void report(int status) throws IOException, InterruptedException {
                if (json[0]) {
                    // a PJ report that does not wait for the POS
                    wire.write(packet("{\"response\":[{\"command\":\"ReportStatus\",\"properties\":{\"status\":\"N"
                            + status + "\"}}]}", 0, false));
                } else {
                    sendFrame(wire, frame(status(status)));
                }
            }

            @Override
            public boolean hold(int ms) throws IOException, InterruptedException {
                long end = System.currentTimeMillis() + ms;
                long left;
                while ((left = end - System.currentTimeMillis()) > 0) {
                    if (wire.read(left) == STX && isCancel(wire.frameAfterStx())) {
                        return true;
                    }
                }
                return false;
            }

            private boolean isCancel(String frame) throws IOException {
                if (isPacket(frame)) {
                    String request = packetJson(frame);
                    if (isCancelJson(request)) {
                        return true;
                    }
                    wire.write(String.valueOf(request == null ? NAK : ACK));
                    return false;
                }
                String[] request = fields(frame);
                wire.write(String.valueOf(request == null ? NAK : ACK));
                return request != null && Commands.CANCEL.equals(request[0]);
            }
        };
        while (true) {
            int c = wire.read(0);
            if (c < 0) {
                return;
            }
            if (c != STX) {
                continue;
            }
            String frame = wire.frameAfterStx();
            json[0] = isPacket(frame);
            if (json[0]) {
                String request = packetJson(frame);
                // a PJ cancel gets no ACK: the POS reads on for the answer
                if (isCancelJson(request)) {
                    continue;
                }
                wire.write(String.valueOf(request == null ? NAK : ACK));
                if (request != null) {
                    String reply = commands.answerJson(request, link);
                    // the POS reads an answer after the last packet of its request only
                    if (frame.charAt(12) == '0') {
                        sendPackets(wire, reply);
                        wire.write(String.valueOf(EOT));
                    }
                }
                continue;
            }
            String[] request = fields(frame);
            wire.write(String.valueOf(request == null ? NAK : ACK));
            if (request != null && !Commands.CANCEL.equals(request[0])) {
                sendFrame(wire, frame(commands.answer(request, link)));
                wire.write(String.valueOf(EOT));
            }
        }
    }

    // ---- PJ packets on a byte link: STX, "PJ", packet number (3), JSON length (6), "1" more
    // packets follow / "0" last, "000", the JSON, the LRC over all after STX

    static boolean isPacket(String frame) {
        return frame.startsWith(STX + "PJ");
    }

    static String packet(String json, int seq, boolean more) {
        String packet = String.format("PJ%03d%06d%s000", seq % 1000, json.length(), more ? "1" : "0") + json;
        return STX + packet + lrc(packet);
    }

    /** The JSON of a packet, or null when its LRC is wrong. */
    static String packetJson(String frame) {
        int last = frame.length() - 1;
        return lrc(frame.substring(1, last)) == frame.charAt(last) ? frame.substring(16, last) : null;
    }

    static boolean isCancelJson(String json) {
        if (json == null) {
            return false;
        }
        try {
            return "Cancel".equals(JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("request")
                    .get(0).getAsJsonObject().get("command").getAsString());
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** A PJ answer in packets of at most packetSize chars of its JSON, each sent until it is ACKed. */
    private void sendPackets(Wire wire, String json) throws IOException, InterruptedException {
        int size = packetSize;
        int count = Math.max(1, (json.length() + size - 1) / size);
        for (int i = 0; i < count; i++) {
            sendFrame(wire, packet(json.substring(i * size, Math.min(json.length(), (i + 1) * size)), i, i < count - 1));
        }
    }

    /** Sends a frame until it is ACKed, at most 3 times. */
    private static void sendFrame(Wire wire, String frame) throws IOException, InterruptedException {
        for (int tries = 0; tries < 3; tries++) {
            wire.write(frame);
            int c;
            do {
                c = wire.read(5000);
            } while (c >= 0 && c != ACK && c != NAK);
            if (c != NAK) {
                return;
            }
        }
    }

    // ---- HTTP: classic frames in GET requests, PJ JSON in POST requests

    private void serveHttp(Wire wire) throws IOException, InterruptedException {
        Link link = new Link() {
            @Override
            public void report(int status) throws IOException {
                wire.write(http(200, frame(status(status))));
            }

            @Override
            public boolean hold(int ms) throws IOException, InterruptedException {
                long end = System.currentTimeMillis() + ms;
                long left;
                while ((left = end - System.currentTimeMillis()) > 0) {
                    int c = wire.read(left);
                    if (c >= 0) {
                        String[] request = requestFrame(wire.httpRequest((char) c));
                        if (request != null && Commands.CANCEL.equals(request[0])) {
                            return true;
                        }
                    }
                }
                return false;
            }
        };
        while (true) {
            int c = wire.read(0);
            if (c < 0) {
                return;
            }
            String request = wire.httpRequest((char) c);
            if (request.startsWith("POST")) {
                wire.write(http(200, commands.answerJson(request.substring(request.indexOf("\r\n\r\n") + 4), QUIET)));
                continue;
            }
            String[] fields = requestFrame(request);
            if (fields == null) {
                wire.write(http(400, ""));
            } else if (!Commands.CANCEL.equals(fields[0])) {
                wire.write(http(200, frame(commands.answer(fields, link))));
            }
        }
    }

    /** The frame in "GET /?<base64> HTTP/1.1", or null. */
    static String[] requestFrame(String request) {
        try {
            String target = request.substring(request.indexOf(' ') + 1, request.indexOf(" HTTP/"));
            String query = target.substring(target.indexOf('?') + 1);
            return fields(new String(Base64.getDecoder().decode(query), StandardCharsets.ISO_8859_1));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String http(int code, String body) {
        return "HTTP/1.1 " + code + (code == 200 ? " OK" : " Bad Request") + "\r\nContent-Type: "
                + (body.startsWith("{") ? "application/json" : "text/plain") + "\r\nContent-Length: "
                + body.length() + "\r\n\r\n" + body;
    }

    /** A socket whose bytes a reader thread queues, so that reads can wait a given time. */
    static final class Wire {
        private static final int END = -1;
        private final LinkedBlockingQueue<Integer> bytes = new LinkedBlockingQueue<>();
        private final OutputStream out;

        Wire(Socket socket) throws IOException {
            InputStream in = socket.getInputStream();
            out = socket.getOutputStream();
            Thread reader = new Thread(() -> {
                try {
                    int c;
                    while ((c = in.read()) >= 0) {
                        bytes.add(c);
                    }
                } catch (IOException ignored) {
                    // closed
                }
                bytes.add(END);
            }, "terminal-read");
            reader.setDaemon(true);
            reader.start();
        }

        /** The next byte; -1 at the end; -2 when ms (0: no limit) pass first. */
        int read(long ms) throws InterruptedException {
            Integer c = ms > 0 ? bytes.poll(ms, TimeUnit.MILLISECONDS) : bytes.take();
            if (c == null) {
                return -2;
            }
            if (c == END) {
                bytes.add(END);
            }
            return c;
        }

        private int next() throws IOException, InterruptedException {
            int c = read(0);
            if (c < 0) {
                throw new EOFException();
            }
            return c;
        }

        /**
         * The rest of a frame whose STX was read: up to ETX and the LRC after it, or for a PJ
         * packet its header, the JSON length that the header gives and the LRC.
         */
        String frameAfterStx() throws IOException, InterruptedException {
            StringBuilder frame = new StringBuilder().append(STX);
            int c;
            do {
                c = next();
                frame.append((char) c);
                if (frame.length() == 16 && isPacket(frame.toString())) {
                    for (int i = Integer.parseInt(frame.substring(6, 12)); i >= 0; i--) {
                        frame.append((char) next());
                    }
                    return frame.toString();
                }
            } while (c != ETX);
            return frame.append((char) next()).toString();
        }

        /** An HTTP request whose first char was read: head and Content-Length body. */
        String httpRequest(char first) throws IOException, InterruptedException {
            StringBuilder head = new StringBuilder().append(first);
            while (head.length() < 4 || !head.substring(head.length() - 4).equals("\r\n\r\n")) {
                head.append((char) next());
            }
            String text = head.toString();
            int length = 0;
            for (String line : text.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(line.substring(15).trim());
                }
            }
            StringBuilder request = new StringBuilder(text);
            for (int i = 0; i < length; i++) {
                request.append((char) next());
            }
            return request.toString();
        }

        synchronized void write(String data) throws IOException {
            out.write(data.getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
    }
}
