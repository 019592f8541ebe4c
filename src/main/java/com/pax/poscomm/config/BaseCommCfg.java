/*
 * Holds a communication type name together with its type-specific ConnectCfg. It also provides a
 * builder that creates the ConnectCfg for a type name and then produces a CommCfg. Callers run
 * createConnectConfig first, fill in the returned config, and then call build. Equality and hash
 * cover both fields, which BaseProxy uses to skip updates that change nothing.
 */
package com.pax.poscomm.config;

import androidx.annotation.Keep;

import com.pax.poscomm.utils.ProxyUtils;

import java.util.Objects;

import app.io.DebugLog;

@Keep
public class BaseCommCfg {
    public static final String HTTP = "HTTP";
    public static final String HTTPS = "HTTPS";
    public static final String TCP = "TCP";
    public static final String SSL = "SSL";
    public static final String UART = "UART";
    public static final String CUSTOM = "CUSTOM";
    private String commtype;
    private ConnectCfg connectCfg;

    public BaseCommCfg(String commtype, ConnectCfg connectCfg) {
        this.commtype = commtype;
        this.connectCfg = connectCfg;
    }

    /**
     * The cast is unchecked because T comes from the caller's assignment, so a mismatched config
     * type shows up as ClassCastException at the call site, not inside this method.
     */
    @SuppressWarnings("unchecked")
    public <T extends ConnectCfg> T getConnectCfg() {
        try {
            return (T) this.connectCfg;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getType() {
        return this.commtype;
    }

    public static class BaseConfigBuilder {

        public String commType = "";

        public ConnectCfg connectCfg;

        @SuppressWarnings("unchecked")
        public <T extends ConnectCfg> T createConnectConfig(String commtype){
            this.commType = commtype;
            connectCfg = ProxyUtils.getConnectCfg(commtype);
            return (T) connectCfg;
        }

        /**
         * Returns null when createConnectConfig was never called.
         */
        public CommCfg build() {
            if (connectCfg == null) {
                DebugLog.log("Connect config has not be created");
                return null;
            }
            return new CommCfg(commType, connectCfg);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BaseCommCfg)) {
            return false;
        }
        BaseCommCfg that = (BaseCommCfg) obj;
        // Both fields must be non-null on this side, or the comparison throws.
        return commtype.equals(that.commtype) && connectCfg.equals(that.connectCfg);
    }

    @Override
    public int hashCode() {
        return Objects.hash(commtype, connectCfg);
    }
}
