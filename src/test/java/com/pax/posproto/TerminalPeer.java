package com.pax.posproto;

import static org.junit.Assert.assertEquals;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A terminal for the tests on 127.0.0.1 that speaks PJ on the cable: STX, "PJ" header, JSON, LRC,
 * with ACK, NAK and EOT, on one accepted socket. (The terminal stand-in speaks classic frames.)
 */
final class TerminalPeer implements Closeable {
    static final char STX = 2, ACK = 6, EOT = 4;
    final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    Socket socket;
    InputStream in;

    TerminalPeer() throws IOException {
        server.setSoTimeout(20000);
    }

    int port() {
        return server.getLocalPort();
    }

    void accept() throws IOException {
        socket = server.accept();
        socket.setSoTimeout(20000);
        in = socket.getInputStream();
    }

    static char lrc(String s) {
        char x = 0;
        for (char c : s.toCharArray()) {
            x ^= c;
        }
        return x;
    }

    int readByte() throws IOException {
        int c = in.read();
        if (c < 0) {
            throw new EOFException();
        }
        return c;
    }

    /** Reads one framed packet, checks its LRC, answers ACK when ack is set; returns its JSON. */
    String readFrame(boolean ack) throws IOException {
        while (readByte() != STX) {
            // bytes between frames
        }
        StringBuilder packet = new StringBuilder();
        while (packet.length() < 15 || packet.length() < 15 + Integer.parseInt(packet.substring(5, 11))) {
            packet.append((char) readByte());
        }
        assertEquals(lrc(packet.toString()), (char) readByte());
        if (ack) {
            write(String.valueOf(ACK));
        }
        return packet.substring(15);
    }

    /** A framed packet; more: other packets follow. */
    static String frame(String json, boolean more) {
        String packet = String.format("PJ000%06d%s000", json.length(), more ? "1" : "0") + json;
        return STX + packet + lrc(packet);
    }

    /** Sends one framed packet and waits for the POS's ACK. */
    void sendFrame(String json, boolean more) throws IOException {
        write(frame(json, more));
        assertEquals(ACK, readByte());
    }

    void write(String data) throws IOException {
        socket.getOutputStream().write(data.getBytes(StandardCharsets.ISO_8859_1));
        socket.getOutputStream().flush();
    }

    @Override
    public void close() throws IOException {
        if (socket != null) {
            socket.close();
        }
        server.close();
    }
}
