package com.pax.poslink.peripheries;

/**
 * Settings of a terminal serial port. A negative port picks the model's default port; parity is 1
 * for even, -1 for odd and anything else for none.
 */
public class SerialPortParameters {
    public final int comPort;
    public final int baudRate;
    public final int dataBits;
    public final int parityCheck;
    public final int stopBits;

    public SerialPortParameters(int comPort, int baudRate, int dataBits, int parityCheck, int stopBits) {
        this.comPort = comPort;
        this.baudRate = baudRate;
        this.dataBits = dataBits;
        this.parityCheck = parityCheck;
        this.stopBits = stopBits;
    }

    public int getComPort() {
        return comPort;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public int getDataBits() {
        return dataBits;
    }

    public int getParityCheck() {
        return parityCheck;
    }

    public int getStopBits() {
        return stopBits;
    }
}
