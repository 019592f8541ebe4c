/*
 * Holds host, port, path and the JSON flag of a network link; destPort stays 0 until set, and all
 * four plus the inherited timeout decide equals and hashCode.
 */
package com.pax.poscomm.net.config;

import com.pax.poscomm.config.ConnectCfg;

/**
 * Destination of a network link; isJson selects the JSON POST form of HTTPS.
 */
public class NETCfg extends ConnectCfg {
    private String destIP = "";
    private int destPort;
    private String path = "";
    private boolean json;

    public String getDestIP() {
        return destIP;
    }

    public void setDestIP(String destIP) {
        this.destIP = destIP;
    }

    public int getDestPort() {
        return destPort;
    }

    public void setDestPort(int destPort) {
        this.destPort = destPort;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isJson() {
        return json;
    }

    public void setJson(boolean json) {
        this.json = json;
    }

    /**
     * A subclass such as CUSTOMCfg nests this array as one element of its own, which
     * Arrays.deepEquals compares element by element.
     */
    @Override
    protected Object[] values() {
        return new Object[]{destIP, destPort, path, json};
    }
}
