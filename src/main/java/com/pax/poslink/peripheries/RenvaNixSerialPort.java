/*
 * Drives one serial port through SerialPortDriver, using a fixed SerialPortParameters. The
 * constructor picks the port and builds the driver. connect turns the parameters into an attribute
 * string and opens the port with it, and send, recvBlocking, reset and disconnect then act on that
 * same driver. connect reports its outcome as a ConnectResult holding "OK" or "CONNECT ERROR".
 */
package com.pax.poslink.peripheries;

import android.content.Context;
import android.os.Build;

import com.pax.poslink.device.SerialPortDriver;
import com.pax.poslink.util.LogStaticWrapper;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class RenvaNixSerialPort {
    public final SerialPortDriver driver;
    public final SerialPortParameters parameters;

    public static class ConnectResult {
        public final static String RESULT_CONNECT_OK = "OK";
        public final static String RESULT_CONNECT_ERROR = "CONNECT ERROR";
        public final String result;

        public ConnectResult(String result) {
            this.result = result;
        }

        public String getResult() {
            return result;
        }

        @Override
        public String toString() {
            return result;
        }
    }

    public RenvaNixSerialPort(Context context, SerialPortParameters params) {
        context = context.getApplicationContext();
        this.parameters = params;
        int port = params.getComPort();
        // A negative port means choose by device: model "A80" gets port 1, and any other model
        // port 0.
        if (port < 0) {
            port = (Build.MODEL.equals("A80") ? 1 : 0);
        }
        // The port is narrowed to a byte for both the log and the driver, so values above 127
        // wrap, e.g. 200 becomes -56.
        LogStaticWrapper.getLog().v("ComPort=" + (byte) port);
        driver = new SerialPortDriver(context, (byte) port);
    }

    public ConnectResult connect() {
        SerialPortParameters params = parameters;
        // Builds "baud,dataBits,parity,stopBits": baud 9600, 8 data bits, parity 0 and 1 stop bit
        // give "9600,8,n,1".
        String attr = "";

        int baudRate = params.getBaudRate();
        attr += baudRate;
        attr += ",";

        attr += params.getDataBits();
        attr += ",";

        String parity = "n";
        // Parity 1 maps to "e", -1 to "o", and any other value to "n".
        switch (params.getParityCheck()) {
            case 1:
                parity = "e";
                break;
            case -1:
                parity = "o";
                break;
            default:
                parity = "n";
        }
        attr += parity;
        attr += ",";

        attr += params.getStopBits();

        LogStaticWrapper.getLog().v("Serial Attr=" + attr);
        int ret = driver.open(attr);
        // Only a negative return is an error. Its text comes from ERROR_MSG_MAP for the log alone,
        // and the caller just sees CONNECT ERROR.
        if (ret < 0) {
            LogStaticWrapper.getLog().v("Open ret=" + ret + ", Error Msg: " + SerialPortDriver.ERROR_MSG_MAP.get(ret));
            return new ConnectResult(ConnectResult.RESULT_CONNECT_ERROR);
        } else {
            LogStaticWrapper.getLog().v("Open ret=" + ret);
            return new ConnectResult(ConnectResult.RESULT_CONNECT_OK);
        }
    }

    public void disconnect() {
        LogStaticWrapper.getLog().v("disconnect");
        driver.close();
    }

    public void send(byte[] data) {
        int length = data.length;
        int len;
        int offset = 0;
        // largest chunk written to the port at once
        int maxlen = 8192;
        ByteBuffer byteBuffer = ByteBuffer.allocate(length);
        // After this copy, clear on the next line resets the position to 0, so the chunked gets
        // read from the start.
        byteBuffer.put(data);
        ((Buffer) byteBuffer).clear();
        // Sends chunks of at most 8192 bytes: 20000 bytes go out as 8192, 8192 and 3616, and an
        // empty array sends nothing.
        for (int pos = length; pos > 0; pos -= maxlen) {
            if (pos > maxlen) {
                len = maxlen;
            } else {
                len = pos;
            }
            byte[] chunk = new byte[len];
            // offset indexes into chunk and stays 0. Each get advances the buffer's position by len.
            byteBuffer.get(chunk, offset, len);
            driver.send(chunk);
        }
    }

    public byte[] recvBlocking(int recvLength, int timeout) {
        return driver.recv(recvLength, timeout);
    }

    public void reset() {
        driver.reset();
    }

}
