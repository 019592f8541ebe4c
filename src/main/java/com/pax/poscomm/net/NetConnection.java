/*
 * Base for network connections. It copies IP, port, path, JSON flag and timeout from the NETCfg
 * inside CommCfg. A configured timeout of exactly 0 means a per-type default: 15000 for TCP and
 * HTTP, 5000 for SSL and HTTPS, and 0 for any other type. updateConfig applies the same timeout
 * rule again but leaves the final address fields and isJson unchanged.
 */
package com.pax.poscomm.net;

import com.pax.poscomm.base.connection.ConnectionBase;
import com.pax.poscomm.config.BaseCommCfg;
import com.pax.poscomm.config.CommCfg;
import com.pax.poscomm.net.config.NETCfg;
import com.pax.poscomm.utils.CommLog;

public abstract class NetConnection extends ConnectionBase implements NetCapability {

    public final String ip;
    public final int port;
    public final String path;
    public int timeOut;
    public boolean isJson;


    public NetConnection(CommCfg commCfg) {
        super(commCfg);
        NETCfg netConfig = commCfg.getConnectCfg();
        ip = netConfig.getDestIP();
        port = netConfig.getDestPort();
        path = netConfig.getPath();
        final int defaultTimeOut;
        int timeoutFromCfg = netConfig.getTimeOut();
        // For example, an HTTPS config with timeout 0 ends with timeOut 5000, while 3000 stays
        // 3000 for any type. Negative values are kept as given.
        if (timeoutFromCfg == 0) { // use default
            switch (commCfg.getType()) {
                case BaseCommCfg.TCP:
                case BaseCommCfg.HTTP:
                    defaultTimeOut = 15000;
                    break;
                case BaseCommCfg.SSL:
                case BaseCommCfg.HTTPS:
                    defaultTimeOut = 5000;
                    break;
                default:
                    defaultTimeOut = 0;
            }
            timeoutFromCfg = defaultTimeOut;
        }
        timeOut = timeoutFromCfg;

        // isJson is read only here, so a later config update cannot move NET_https between its
        // JSON and socket paths.
        isJson = netConfig.isJson();
        CommLog.d(getCommCfgStr(commCfg));
    }

    @Override
    public void updateConfig(CommCfg commCfg) {
        super.updateConfig(commCfg);
        // The explicit cast fixes the generic type, so a connect config that is not a NETCfg
        // throws ClassCastException here.
        int timeoutFromCfg = ((NETCfg) commCfg.getConnectCfg()).getTimeOut();
        if (timeoutFromCfg == 0) { // use default
            switch (commCfg.getType()) {
                case BaseCommCfg.TCP:
                case BaseCommCfg.HTTP:
                    timeoutFromCfg = 15000;
                    break;
                case BaseCommCfg.SSL:
                case BaseCommCfg.HTTPS:
                    timeoutFromCfg = 5000;
                    break;
                default:
                    timeoutFromCfg = 0;
            }
        }
        timeOut = timeoutFromCfg;
    }

    public String getCommCfgStr(CommCfg commSetting) {
        return "CommSetting{" +
                "type:" + commSetting.getType() +
                ", ip:" + ip +
                ", port:" + port +
                ", path:" + path +
                ", timeout:" + timeOut +
                '}';
    }
}
