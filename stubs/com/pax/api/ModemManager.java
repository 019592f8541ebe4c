// Stand-in for the terminal API's dial-up modem (a device), its phone line looped to a local
// socket: dialing number N connects to 127.0.0.1 port N. Error codes: 5 no answer, 3 line not
// connected, 12 no data received yet.
package com.pax.api;

import com.pax.api.model.COMM_PARA;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

public class ModemManager {
    private static final ModemManager INSTANCE = new ModemManager();
    private static final int NOT_CONNECTED = 3, NO_ANSWER = 5, NO_DATA = 12;

    private Socket line;

    public static ModemManager getInstance() {
        return INSTANCE;
    }

    public synchronized void modemDial(COMM_PARA para, String number, byte mode) throws ApiException {
        hangOff();
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress("127.0.0.1", Integer.parseInt(number)), 3000);
            socket.setSoTimeout(1);
            line = socket;
        } catch (IOException | IllegalArgumentException e) {
            throw new ApiException(NO_ANSWER);
        }
    }

    // 0 while the line is up, 1 once it is hung up or dropped.
    public synchronized byte modemCheck() {
        return (byte) (line == null ? 1 : 0);
    }

    public synchronized void modemTxd(byte[] data) throws ApiException {
        try {
            connectedLine().getOutputStream().write(data);
        } catch (IOException e) {
            hangOff();
            throw new ApiException(NOT_CONNECTED);
        }
    }

    public synchronized byte[] modemRxd() throws ApiException {
        byte[] buffer = new byte[2048];
        int n;
        try {
            n = connectedLine().getInputStream().read(buffer);
        } catch (SocketTimeoutException e) {
            throw new ApiException(NO_DATA);
        } catch (IOException e) {
            n = -1;
        }
        if (n < 0) {
            hangOff();
            throw new ApiException(NOT_CONNECTED);
        }
        return Arrays.copyOf(buffer, n);
    }

    // Drops whatever was received and not yet read.
    public synchronized void modemReset() throws ApiException {
        try {
            while (true) {
                modemRxd();
            }
        } catch (ApiException e) {
            if (e.exceptionCode != NO_DATA) {
                throw e;
            }
        }
    }

    public synchronized void hangOff() {
        if (line != null) {
            try {
                line.close();
            } catch (IOException ignored) {
            }
            line = null;
        }
    }

    @Override
    public void finalize() {
        hangOff();
    }

    private Socket connectedLine() throws ApiException {
        if (line == null) {
            throw new ApiException(NOT_CONNECTED);
        }
        return line;
    }
}
