package com.pax.posproto.utils;

import com.pax.poscomm.config.BaseCommCfg;
import com.pax.poscomm.config.CommCfg;

public final class ProtoUtils {
    private ProtoUtils() {
    }

    /**
     * The protocol that runs over a comm type: CUSTOM for the custom server, CABLE for the byte
     * streams (TCP, SSL, serial, USB, Bluetooth); any other type names no protocol.
     */
    public static String convertProtoType(String commType) {
        switch (commType) {
            case BaseCommCfg.CUSTOM:
                return "CUSTOM";
            case BaseCommCfg.TCP:
            case BaseCommCfg.SSL:
            case BaseCommCfg.UART:
            case CommCfg.USB:
            case CommCfg.BT:
                return "CABLE";
            default:
                return commType;
        }
    }
}
