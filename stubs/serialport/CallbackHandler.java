// Stand-in for the Casio VR100 register's serial port (a device): the port named N is a socket to
// 127.0.0.1 on the TCP port that the system property "serialport.N" gives, where the terminal
// stand-in listens in TCP mode, so the bytes of the cable reach it unchanged.
package serialport;

import com.pax.poslink.ASerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

public class CallbackHandler extends ASerialPort {
    private Socket socket;
    private InputStream in;
    private OutputStream out;

    @Override
    public int open(String port, String settings) {
        close();
        try {
            socket = new Socket("127.0.0.1", Integer.parseInt(System.getProperty("serialport." + port, "")));
            // a read waits at most this long for the line, as a port read returns what is there
            socket.setSoTimeout(5);
            in = socket.getInputStream();
            out = socket.getOutputStream();
            return 0;
        } catch (IOException | NumberFormatException e) {
            close();
            return -1;
        }
    }

    @Override
    public void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
    }

    @Override
    public void reset() {
        try {
            in.skip(in.available());
        } catch (IOException ignored) {
        }
    }

    @Override
    public int readData(byte[] buf, int len) {
        try {
            return in.read(buf, 0, len);
        } catch (SocketTimeoutException e) {
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public int writeData(String data) {
        try {
            out.write(data.getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            return data.length();
        } catch (IOException e) {
            return -1;
        }
    }
}
