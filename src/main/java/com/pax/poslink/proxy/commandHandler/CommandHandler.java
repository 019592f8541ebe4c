package com.pax.poslink.proxy.commandHandler;

import com.pax.poslink.proxy.Proxy;
import com.pax.poslink.proxy.ProxyHostConnection;
import com.pax.poslink.proxy.ProxyPosConnection;

/**
 * Handles the proxy commands that it says it takes.
 */
public interface CommandHandler {

    boolean shouldHandleTheCommand(String command);

    HandleResult handle(String command, Proxy.RespondsMsg respondsMsg, ProxyPosConnection posConnection,
            ProxyHostConnection hostConnection);
}
