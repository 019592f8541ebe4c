package com.pax.poscomm.aidl.config;

import android.os.Handler;

import com.pax.poscomm.config.ConnectCfg;

/**
 * Link to the payment app's service: the channel name picks the kind of channel, the action the
 * service, and callback takes the messages that the service sends besides replies.
 */
public class AIDLCfg extends ConnectCfg {
    private String connectChannel = "";
    private String action = "com.pax.us.std.renvanix.aidl";
    private Handler.Callback callback;

    public String getConnectChannel() {
        return connectChannel;
    }

    public void setConnectChannel(String connectChannel) {
        this.connectChannel = connectChannel;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Handler.Callback getCallback() {
        return callback;
    }

    public void setCallback(Handler.Callback callback) {
        this.callback = callback;
    }

    @Override
    protected Object[] values() {
        return new Object[]{connectChannel, action, callback};
    }
}
