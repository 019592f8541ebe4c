/*
 * Opens the socket lazily and shares the one socket field across every method; connect must
 * succeed before write or read, which otherwise return -150 and -200. Failures are logged and
 * mapped by NETUtils.getFriendlyErrorCode, with -110, -150 or -200 as the fallback. Subclasses
 * change only the kind of socket or the bytes sent.
 */
package com.pax.poscomm.net.tcp;

import com.pax.poscomm.config.CommCfg;
import com.pax.poscomm.constant.CommConst;
import com.pax.poscomm.entity.CommRequest;
import com.pax.poscomm.entity.CommResponse;
import com.pax.poscomm.net.NetConnection;
import com.pax.poscomm.net.utils.NETUtils;
import com.pax.poscomm.utils.CommLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * A TCP socket to ip:port. timeOut bounds the connect; a read waits for the response's own
 * timeout, or POLL_MS when it gives none, and returns 0 when nothing came.
 */
public class NET_tcp extends NetConnection {
    public static final int POLL_MS = 100;
    public Socket socket;

    public NET_tcp(CommCfg commCfg) {
        super(commCfg);
    }

    /**
     * An unconnected socket; subclasses give other kinds.
     */
    public Socket createSocket() throws IOException {
        return new Socket();
    }

    @Override
    public int connect() {
        // A live socket is reused, so a repeated connect does not open a second one.
        if (ready()) {
            return 0;
        }
        try {
            Socket s = createSocket();
            // Math.max turns a negative timeOut into 0, which Socket.connect treats as no limit.
            s.connect(new InetSocketAddress(ip, port), Math.max(timeOut, 0));
            // The field is set only after connect succeeds, so a failed attempt leaves ready()
            // false.
            socket = s;
            return 0;
        } catch (IOException e) {
            CommLog.exceptionLog(e);
            return NETUtils.getFriendlyErrorCode(e, -110);
        }
    }

    public boolean ready() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    /**
     * Drops the bytes that wait unread.
     */
    public void reset() {
        try {
            if (ready()) {
                InputStream in = socket.getInputStream();
                // Only bytes that have already arrived are skipped; bytes still in transit remain
                // for the next read.
                in.skip(in.available());
            }
        } catch (IOException e) {
            CommLog.exceptionLog(e);
        }
    }

    @Override
    public void disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                CommLog.exceptionLog(e);
            }
            // Cleared even when close threw, so the next connect builds a fresh socket.
            socket = null;
        }
    }

    @Override
    public int write(CommRequest request) {
        if (!ready()) {
            return -150;
        }
        try {
            // ISO-8859-1 gives one byte per char, so the returned count equals the string length.
            byte[] data = request.getData().getBytes(CommConst.BYTE_TO_STRING_CHARSET);
            socket.getOutputStream().write(data);
            socket.getOutputStream().flush();
            return data.length;
        } catch (IOException e) {
            CommLog.exceptionLog(e);
            return NETUtils.getFriendlyErrorCode(e, -150);
        }
    }

    @Override
    public int read(CommResponse response) {
        if (!ready()) {
            return -200;
        }
        try {
            // Set on every read because each response may carry its own timeout; a timeout of 0
            // waits only 100 ms.
            socket.setSoTimeout(response.getTimeout() > 0 ? response.getTimeout() : POLL_MS);
            // Returns as soon as any bytes arrive, so n may be smaller than getRecvLength.
            int n = socket.getInputStream().read(response.getRecvBuffer(), 0, response.getRecvLength());
            // The peer closed the link.
            return n < 0 ? -200 : n;
        } catch (SocketTimeoutException e) {
            // Silence within the timeout counts as 0, not a failure, so callers can poll.
            return 0;
        } catch (IOException e) {
            CommLog.exceptionLog(e);
            return NETUtils.getFriendlyErrorCode(e, -200);
        }
    }
}
