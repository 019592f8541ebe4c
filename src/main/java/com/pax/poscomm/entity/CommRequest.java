/*
 * An outgoing message holding a string payload and a timeout, with instances for a comm type
 * obtained from ProxyUtils.
 */
package com.pax.poscomm.entity;

import androidx.annotation.Keep;

import com.pax.poscomm.utils.ProxyUtils;
import com.pax.poscomm.utils.StringUtils;

import app.io.DebugLog;

@Keep
public class CommRequest {
    private String data;
    private int timeout;

    /**
     * An empty type name gives null after logging; otherwise the result is whatever ProxyUtils
     * returns for that type.
     */
    public static CommRequest createRequest(String commType) {
        if (!StringUtils.isEmpty(commType)) {
            return ProxyUtils.getCommRequest(commType);
        }
        DebugLog.log("Unsupported comm type");
        return null;
    }

    public String getData() {
        return this.data;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
