package com.pax.poslink.usb;

import com.pax.poslink.connection.INormalConnection;
import com.pax.poslink.proxy.ProxyPosConnection;
import com.pax.poslink.util.LogStaticWrapper;

import usbsupport.PosReceiver;

/**
 * @class UsbPosConnection
 * @brief This class is responsible for establishing communication with the POS terminal via USB.
 */
public class UsbPosConnection implements ProxyPosConnection {

    /**
     * 15000 ms, or 15 s. exchange applies it separately to the write and to the receive.
     */
    public static final int TIMEOUT = 15000;

    public final INormalConnection connection;

    /**
     * @fn UsbPosConnection(INormalConnection connection)
     * @brief The constructor for UsbPosConnection.
     * @param [in] connection - the underlying connection.
     * @details This constructor receives an INormalConnection, to which the operations are delegated.
     * It is a connection proxy.
    */
    public UsbPosConnection(INormalConnection connection) {
        this.connection = connection;
    }

    /**
     * @fn void close()
     * @brief Closes the connection with the POS terminal.
    */
    @Override
    public void close() {
        connection.close();
    }

    /**
     * @fn int exchange(String msg, StringBuffer response)
     * @brief Sends data to the POS terminal and read response.
     * @param [in] msg - message to send.
     * @param [out] response - response from the POS terminal.
     * @return >=0->success, <0->fail
     * @details exchange first calls writeData to transmit the message, then it calls recvData to receive
     * response. If the whole exchange takes more than 30s, the write and receive times are logged.
     * If there's any error when writing or receiving message, it is logged as well.
    */
    @Override
    public int exchange(final String msg, StringBuffer response) {
        String recvError = "";

        long startTime = System.currentTimeMillis();
        int ret;
        // Send message to pos
        ret = writeData(msg, TIMEOUT);
        // If the write fails, the receive is skipped and the write's error code is returned
        // unchanged.
        if (ret < 0) {
            LogStaticWrapper.getLog().v("Send data to pos error when exchanging message.");
            return ret;
        }
        long writeTime = System.currentTimeMillis();

        // Receive message from pos
        ret = recvData(response, TIMEOUT);
        if (ret < 0) {
            // -1 is logged as a connect error and any other negative code as a timeout. The code
            // itself is returned as received.
            if (ret == -1) {
                recvError = "CONNECT ERROR";
            } else {
                recvError = "TIME OUT";
            }
            LogStaticWrapper.getLog().v("receive data from pos error ret: " + recvError);
        }
        long endTime = System.currentTimeMillis();
        // Split timings are logged only when the whole exchange takes over 30000 ms, even on
        // error. For example, a 2 s write plus a 29 s receive is logged.
        if ((endTime - startTime) > (1000 * 30)) {
            LogStaticWrapper.getLog().v("Exchange write Time: " + (writeTime - startTime) + " Recv Time:" +
                    (endTime - writeTime));
        }
        return ret;
    }

    /**
     * @fn int open()
     * @brief Establishes a connection with the pos terminal.
     * @return 0->Success; otherwise, error occurs.
     * @details This method opens the underlying connection.
    */
    @Override
    public int open() {
        return connection.open();
    }


    /**
     * @fn int recvData(StringBuffer response, int timeout)
     * @brief read data from the pos.
     * @param [out] response - the response.
     * @param [in] timeout - how long will be taken to time out, in ms
     * @return >=0 success, <0 fail.
    */
    @Override
    public int recvData(StringBuffer response, int timeout) {
        // A new PosReceiver bound to this proxy is built for every receive.
        return RecvHandler.doRecv(response, timeout,
                new PosReceiver(this));
    }

    /**
     * @fn int writeData(String msg, int timeout)
     * @brief Writes data to the POS terminal.
     * @param [in] msg - message to send.
     * @param [in] timeout - how long will be taken to time out, in ms.
     * @return >=0 success, <0 fail.
     * @details This method resets the underlying connection, then writes the message to it.
    */
    @Override
    public int writeData(String msg, int timeout) {
        // The underlying connection is reset before every write, including the one made by
        // exchange.
        connection.reset();
        return connection.syncWrite(msg, msg.length());
    }

}
