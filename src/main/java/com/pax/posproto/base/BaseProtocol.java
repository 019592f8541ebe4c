/*
 * Adds setup to IProtocol: init takes the protocol config and the app's callback, and isInit
 * reports whether setup has happened.
 */
package com.pax.posproto.base;

import com.pax.posproto.callback.ProtoCallback;
import com.pax.posproto.config.ProtoCfg;

public interface BaseProtocol extends IProtocol {
    void init(ProtoCfg protoCfg, ProtoCallback protoCallback);

    boolean isInit();
}
