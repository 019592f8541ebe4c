// Stand-in for the terminal API's serial ports (a device), each cable looped to a local socket:
// port N connects to 127.0.0.1 on the TCP port given by system property pax.serial.N. open takes
// "baud,data bits,parity,stop bits" (for example "9600,8,n,1"). Error codes: 2 bad attribute,
// 3 port not available.
package com.pax.api;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SerialPortManager {
    private static final SerialPortManager INSTANCE = new SerialPortManager();
    private static final int BAD_ATTRIBUTE = 2, NOT_AVAILABLE = 3;
    private static final String ATTRIBUTE =
            "(300|600|1200|2400|4800|9600|19200|38400|57600|115200|230400),[5-8],[neo],[12]";

    private final Map<Byte, Socket> cables = new HashMap<>();

    public static SerialPortManager getInstance() {
        return INSTANCE;
    }

    public synchronized void open(byte port, String attribute) throws ApiException {
        if (attribute == null || !attribute.matches(ATTRIBUTE)) {
            throw new ApiException(BAD_ATTRIBUTE);
        }
        close(port);
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress("127.0.0.1",
                    Integer.parseInt(System.getProperty("pax.serial." + port, ""))), 3000);
            cables.put(port, socket);
        } catch (IOException | IllegalArgumentException e) {
            throw new ApiException(NOT_AVAILABLE);
        }
    }

    public synchronized void close(byte port) {
        Socket socket = cables.remove(port);
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    public synchronized void send(byte port, byte[] data) throws ApiException {
        try {
            cable(port).getOutputStream().write(data);
        } catch (IOException e) {
            throw new ApiException(NOT_AVAILABLE);
        }
    }

    // Waits up to timeoutMs for length bytes and returns those that came, possibly fewer.
    public synchronized byte[] recv(byte port, int length, int timeoutMs) throws ApiException {
        Socket socket = cable(port);
        byte[] buffer = new byte[length];
        int got = 0;
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            InputStream in = socket.getInputStream();
            while (got < length) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                socket.setSoTimeout((int) left);
                int n = in.read(buffer, got, length - got);
                if (n < 0) {
                    break;
                }
                got += n;
            }
        } catch (SocketTimeoutException e) {
            // the time is up; what came so far is the answer
        } catch (IOException e) {
            throw new ApiException(NOT_AVAILABLE);
        }
        return Arrays.copyOf(buffer, got);
    }

    // Drops whatever was received and not yet read.
    public synchronized void reset(byte port) throws ApiException {
        Socket socket = cable(port);
        try {
            InputStream in = socket.getInputStream();
            while (in.available() > 0) {
                in.skip(in.available());
            }
        } catch (IOException e) {
            throw new ApiException(NOT_AVAILABLE);
        }
    }

    private Socket cable(byte port) throws ApiException {
        Socket socket = cables.get(port);
        if (socket == null) {
            throw new ApiException(NOT_AVAILABLE);
        }
        return socket;
    }
}
