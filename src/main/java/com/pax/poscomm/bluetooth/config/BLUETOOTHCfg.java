/*
 * Settings of a Bluetooth link: a MAC address string, empty until set, which together with the
 * timeout decides equality and hash.
 */
package com.pax.poscomm.bluetooth.config;

import com.pax.poscomm.config.ConnectCfg;

public class BLUETOOTHCfg extends ConnectCfg {
    private String macAddr = "";

    public String getMacAddr() {
        return macAddr;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    @Override
    protected Object[] values() {
        return new Object[]{macAddr};
    }
}
