package com.pax.poscomm.utils;

import com.pax.poscomm.aidl.config.AIDLCfg;
import com.pax.poscomm.base.proxy.CommProxy;
import com.pax.poscomm.bluetooth.config.BLUETOOTHCfg;
import com.pax.poscomm.config.BaseCommCfg;
import com.pax.poscomm.config.CommCfg;
import com.pax.poscomm.config.ConnectCfg;
import com.pax.poscomm.custom.config.CUSTOMCfg;
import com.pax.poscomm.entity.CommRequest;
import com.pax.poscomm.entity.CommResponse;
import com.pax.poscomm.net.config.NETCfg;
import com.pax.poscomm.net.http.NET_http;
import com.pax.poscomm.net.https.NET_https;
import com.pax.poscomm.net.ssl.NET_ssl;
import com.pax.poscomm.net.tcp.NET_tcp;

/**
 * Maps a comm type to its settings and its link.
 */
public final class ProxyUtils {
    private ProxyUtils() {
    }

    /**
     * The link for the config's type: TCP over a socket, SSL over TLS, HTTP and HTTPS; CUSTOM over a
     * socket, HTTP when its server speaks HTTP. Null for a type that has no link here.
     */
    public static CommProxy getProxy(CommCfg commCfg) {
        switch (commCfg.getType()) {
            case BaseCommCfg.TCP:
                return new NET_tcp(commCfg);
            case BaseCommCfg.CUSTOM:
                boolean http = "http".equals(((CUSTOMCfg) commCfg.getConnectCfg()).getServerCommType());
                return http ? new NET_http(commCfg) : new NET_tcp(commCfg);
            case BaseCommCfg.HTTP:
                return new NET_http(commCfg);
            case BaseCommCfg.SSL:
                return new NET_ssl(commCfg);
            case BaseCommCfg.HTTPS:
                return new NET_https(commCfg);
            default:
                return null;
        }
    }

    public static ConnectCfg getConnectCfg(String commType) {
        switch (commType) {
            case BaseCommCfg.TCP:
            case BaseCommCfg.SSL:
            case BaseCommCfg.HTTP:
            case BaseCommCfg.HTTPS:
                return new NETCfg();
            case BaseCommCfg.CUSTOM:
                return new CUSTOMCfg();
            // UART and USB, which have no byte channel here, take Bluetooth's settings (the timeout).
            case BaseCommCfg.UART:
            case CommCfg.USB:
            case CommCfg.BT:
                return new BLUETOOTHCfg();
            case CommCfg.AIDL:
                return new AIDLCfg();
            default:
                CommLog.e("No settings for comm type " + commType);
                return null;
        }
    }

    public static CommRequest getCommRequest(String commType) {
        return new CommRequest();
    }

    public static CommResponse getCommResponse(String commType) {
        return new CommResponse();
    }
}
