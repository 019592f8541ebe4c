package com.pax.renvanix.peripheries;

/**
 * Settings of a dial-up modem call: the number, the line speed (1200, 2400, 9600 or 14400), the
 * serial format ("8,n,1", "8,e,1", "8,o,1", "7,e,1" or "7,o,1") and the async mode (1 clears
 * bit 7 of the speed code).
 */
public class ModemParameters {
    public final String telephoneNumber;
    public final int baudRate;
    public final String serialParam;
    public final int asyncMode;

    public ModemParameters(String telephoneNumber, int baudRate, String serialParam, int asyncMode) {
        this.telephoneNumber = telephoneNumber;
        this.baudRate = baudRate;
        this.serialParam = serialParam;
        this.asyncMode = asyncMode;
    }

    public String getTelephoneNumber() {
        return telephoneNumber;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public String getSerialParam() {
        return serialParam;
    }

    public int getAsyncMode() {
        return asyncMode;
    }

    @Override
    public String toString() {
        return "number=" + telephoneNumber + ", baudRate=" + baudRate + ", serialParam=" + serialParam
                + ", asyncMode=" + asyncMode;
    }
}
