package com.pax.posproto.base;

import com.pax.posproto.entity.ProtoResult;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * The protocol object behind the proxy: process runs processCmd.
 */
public interface ProtoDelegate extends BaseProtocol {
    ProtoResult processCmd(List<String> cmds, int timeout)
            throws InterruptedException, ExecutionException, TimeoutException;
}
