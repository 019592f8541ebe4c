package com.pax.posproto.base;

import com.pax.posproto.entity.ProtoResult;

import java.util.List;

/**
 * A protocol as its callers use it, made by ProtoProxyHandler.create.
 */
public interface IProtocol {
    /**
     * Sends the commands in order and returns the terminal's answer to the last one; timeout
     * bounds the whole exchange in milliseconds (0 or less: no bound).
     */
    ProtoResult process(List<String> cmds, int timeout);

    /**
     * Asks the terminal to stop the exchange in progress; process then returns its answer.
     */
    void cancel();
}
