/*
 * Implements IConnection over a java.net socket: connect resolves ip, opens the socket with
 * timeOut, lets wrap replace it (SSLConnection adds TLS there) and takes the streams from the
 * result; send, receive and ready then use those streams until close.
 */
package com.pax.renvanix.network;

import com.pax.poslink.util.LogStaticWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A plain socket to ip:port; timeOut (ms) bounds the connect and each blocking read.
 */
public class TcpConnection implements IConnection {
    protected final String ip;
    protected final int port;
    protected final int timeOut;
    protected final LogStaticWrapper.ILog log;
    protected Socket socket;
    protected InputStream in;
    protected OutputStream out;

    public TcpConnection(String ip, int port, int timeOut, LogStaticWrapper.ILog log) {
        this.ip = ip;
        this.port = port;
        this.timeOut = timeOut;
        // A null log falls back to the shared static log.
        this.log = log != null ? log : LogStaticWrapper.getLog();
    }

    @Override
    public int connect() {
        // A repeated connect first drops any socket left from the last one.
        close();
        InetAddress address;
        try {
            if (ip == null || ip.isEmpty()) {
                return -3;
            }
            address = InetAddress.getByName(ip);
        } catch (IOException e) {
            // A host name that cannot be resolved is reported like an empty ip.
            return -3;
        }
        try {
            Socket plain = new Socket();
            plain.connect(new InetSocketAddress(address, port), timeOut);
            // A blocking read that waits longer than timeOut ms throws SocketTimeoutException
            // rather than hanging.
            plain.setSoTimeout(timeOut);
            socket = plain; // closed by close() should wrap fail
            socket = wrap(plain);
            in = socket.getInputStream();
            out = socket.getOutputStream();
            return 0;
        } catch (IOException e) {
            log.e("connect " + ip + ":" + port + " failed: " + e);
            close();
            return -1;
        }
    }

    /** The socket that carries the data over the connected plain one. */
    protected Socket wrap(Socket plain) throws IOException {
        return plain;
    }

    @Override
    public void send(String data) throws IOException {
        // ISO-8859-1 turns each char from 0 to 255 into one byte of that value, so STX (0x02) goes
        // out as the single byte 0x02.
        out.write(data.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    @Override
    public int receive(byte[] buf, int offset, int length) throws IOException {
        return in.read(buf, offset, length);
    }

    @Override
    public boolean ready() throws IOException {
        // Counts only bytes readable without blocking; TransactionProcessor polls this before
        // receive.
        return in.available() > 0;
    }

    @Override
    public void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                log.exceptionLog(e);
            }
            // Clearing the field makes a second close do nothing.
            socket = null;
        }
    }
}
