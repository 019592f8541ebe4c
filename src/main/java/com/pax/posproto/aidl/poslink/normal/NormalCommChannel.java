package com.pax.posproto.aidl.poslink.normal;

import com.pax.poscomm.aidl.config.AIDLCfg;
import com.pax.poscomm.config.CommCfg;
import com.pax.posproto.aidl.poslink.PosLinkChannel;

/**
 * The plain request and reply channel to the payment app, on its callback Messenger service (the
 * default action names the AIDL bridge, which speaks no Messenger): it sets that action on the
 * config passed in, as CallbackChannel does. The service's steps go to the config's callback
 * as they come, unrouted.
 */
public class NormalCommChannel extends PosLinkChannel {
    public NormalCommChannel(CommCfg commCfg) {
        super(commCfg);
        ((AIDLCfg) commCfg.getConnectCfg()).setAction("com.pax.us.std.renvanix.callback.aidl");
    }
}
