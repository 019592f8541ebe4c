package com.pax.poscomm.custom.config;

import com.pax.poscomm.net.config.NETCfg;

/**
 * A server reached over a socket, which speaks the framing named by serverCommType: "socket",
 * "http" or "cable".
 */
public class CUSTOMCfg extends NETCfg {
    private String serverCommType = "socket";

    public String getServerCommType() {
        return serverCommType;
    }

    public void setServerCommType(String serverCommType) {
        this.serverCommType = serverCommType;
    }

    @Override
    protected Object[] values() {
        return new Object[]{super.values(), serverCommType};
    }
}
