package com.pax.posproto.aidl.poslink.normal;

import com.pax.poscomm.config.CommCfg;
import com.pax.posproto.aidl.poslink.PosLinkChannel;

/**
 * The plain request and reply channel to the payment app, on the config's action.
 */
public class NormalCommChannel extends PosLinkChannel {
    public NormalCommChannel(CommCfg commCfg) {
        super(commCfg);
    }
}
