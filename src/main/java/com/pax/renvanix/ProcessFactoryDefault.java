/*
 * Builds a ProcessBase for a communication type by pairing a new connection object with a process
 * class. "UART" uses the setting's serial port and baud rate with ProcessWithCable. "TCP" and
 * "SSL" wrap a network connection in TransactionProcessor, and "HTTP" and "HTTPS" use
 * RenvaNixProcess. Every non-null result gets the protocol type and log before it is returned.
 */
package com.pax.renvanix;

import com.pax.poslink.uart.UartConnection;
import com.pax.renvanix.device.ProtocolType;
import com.pax.renvanix.network.HttpConnection;
import com.pax.renvanix.network.HttpsConnection;
import com.pax.renvanix.network.OkHttpConnection;
import com.pax.renvanix.network.OkHttpsConnection;
import com.pax.renvanix.network.SSLConnection;
import com.pax.renvanix.network.TcpConnection;
import com.pax.poslink.util.LogStaticWrapper;

public class ProcessFactoryDefault {
    public ProcessBase create(String commType, CommSetting setting, ProtocolType protocolType, LogStaticWrapper.ILog log) {
        ProcessBase process;
        // Matching is exact and case-sensitive, and a null commType throws NullPointerException
        // here.
        if (commType.equals("UART")) {
            UartConnection connection = new UartConnection(setting.getSerialPort(), setting.getBaudRate());
            process = new ProcessWithCable(connection);
        } else {
            String ipAddress = setting.getDestIP();
            // If the port text is not a valid integer, or is null, the exception is swallowed and
            // port 0 is passed on, so "abc" yields port 0.
            int portNumber = 0;
            try {
                portNumber = Integer.parseInt(setting.getDestPort());
            } catch (NumberFormatException e) {
                //Do Nothing
            }
            if (commType.equals("TCP")) {
                // The third argument is 15000 for TCP, HTTP and the OkHttp-based HTTPS connection,
                // but 5000 for SSL and plain HTTPS.
                TcpConnection connection = new TcpConnection(ipAddress, portNumber, 15000,log);
                process = new TransactionProcessor(connection);
            } else if (commType.equals("SSL")) {
                SSLConnection connection = new SSLConnection(ipAddress, portNumber, 5000,log);
                process = new TransactionProcessor(connection);
            } else if (commType.equals("HTTP")) {
                // Only PROTOCOL_TYPE_PJ selects the OkHttp-based connection; null or any other
                // protocol type takes the plain one.
                if (protocolType != null && protocolType == ProtocolType.PROTOCOL_TYPE_PJ) {
                    OkHttpConnection connection = new OkHttpConnection(ipAddress, portNumber, 15000,log);
                    process = new RenvaNixProcess(connection);
                } else {
                    HttpConnection connection = new HttpConnection(ipAddress, portNumber, 15000,log);
                    process = new RenvaNixProcess(connection);
                }
            } else if (commType.equals("HTTPS")) {
                if (protocolType != null && protocolType == ProtocolType.PROTOCOL_TYPE_PJ) {
                    OkHttpsConnection connection = new OkHttpsConnection(ipAddress, portNumber, 15000,log);
                    process = new RenvaNixProcess(connection);
                } else {
                    HttpsConnection connection = new HttpsConnection(ipAddress, portNumber, 5000,log);
                    process = new RenvaNixProcess(connection);
                }
            } else {
                // Unknown types return null, so callers must check the result.
                process = null;
            }
        }
        if (process != null) {
            process.protocolType = protocolType;
            process.setLog(log);
        }
        return process;
    }

    /**
     * Defaults the protocol type to PROTOCOL_TYPE_OLD.
     */
    public ProcessBase create(String commType, CommSetting setting, LogStaticWrapper.ILog log) {
        return create(commType, setting, ProtocolType.PROTOCOL_TYPE_OLD, log);
    }

}
