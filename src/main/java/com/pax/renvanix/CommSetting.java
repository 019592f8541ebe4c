package com.pax.renvanix;

/**
 * The link to the terminal: its type ("TCP", "SSL", "HTTP", "HTTPS", "UART", "AIDL", "USB",
 * "BLUETOOTH"), the destination IP and port, the serial port and baud rate, and the timeout in
 * milliseconds. Numbers are kept as the text they are configured with.
 */
public class CommSetting {
    private String type = "";
    private String destIP = "";
    private String destPort = "";
    private String serialPort = "";
    private String baudRate = "";
    private String timeOut = "";

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDestIP() {
        return destIP;
    }

    public void setDestIP(String destIP) {
        this.destIP = destIP;
    }

    public String getDestPort() {
        return destPort;
    }

    public void setDestPort(String destPort) {
        this.destPort = destPort;
    }

    public String getSerialPort() {
        return serialPort;
    }

    public void setSerialPort(String serialPort) {
        this.serialPort = serialPort;
    }

    public String getBaudRate() {
        return baudRate;
    }

    public void setBaudRate(String baudRate) {
        this.baudRate = baudRate;
    }

    public String getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(String timeOut) {
        this.timeOut = timeOut;
    }
}
