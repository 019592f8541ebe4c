/*
 * Handles proxy commands whose first character is 'B' (0x42): it logs the command in hex, writes a
 * reply to the POS connection, closes it, and returns the command passed through Strings.strip
 * with result code 1.
 */
package com.pax.poslink.proxy.commandHandler;

import com.pax.renvanix.Log;
import com.pax.poslink.proxy.Proxy;
import com.pax.poslink.proxy.ProxyHostConnection;
import com.pax.poslink.proxy.ProxyPosConnection;
import com.pax.poslink.util.LogStaticWrapper;

import unnamed.Strings;

public class CommandBHandler implements CommandHandler {
    @Override
    public boolean shouldHandleTheCommand(String command) {
        // An empty command string throws StringIndexOutOfBoundsException here.
        return command.charAt(0) == 0x42;
    }

    @Override
    public HandleResult handle(String command, Proxy.RespondsMsg respondsMsg, ProxyPosConnection posConnection, ProxyHostConnection hostConnection) {
        LogStaticWrapper.getLog().v(Log.convert2Hex("" + command, 1));

        posConnection.writeData("",300);
        posConnection.close();

        return new HandleResult(Strings.strip(command, 2,2),1);
    }
}
