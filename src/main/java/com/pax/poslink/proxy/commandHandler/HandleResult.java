package com.pax.poslink.proxy.commandHandler;

/**
 * What a CommandHandler made of a command: the message it keeps and its status.
 */
public class HandleResult {

    public final String message;

    public final int status;

    public HandleResult(String message, int status) {
        this.message = message;
        this.status = status;
    }
}
