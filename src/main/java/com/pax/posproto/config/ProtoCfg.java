package com.pax.posproto.config;

import com.pax.poscomm.config.CommCfg;

/**
 * The link and the message format of a protocol.
 */
public class ProtoCfg {
    /**
     * CLASSIC: STX fields ETX LRC frames; PJ: JSON messages.
     */
    public enum ProtocolType {
        CLASSIC, PJ
    }

    private final CommCfg commCfg;
    private final ProtocolType protocolType;

    public ProtoCfg(CommCfg commCfg, ProtocolType protocolType) {
        this.commCfg = commCfg;
        this.protocolType = protocolType;
    }

    public CommCfg commCfg() {
        return commCfg;
    }

    public ProtocolType protocolType() {
        return protocolType;
    }
}
