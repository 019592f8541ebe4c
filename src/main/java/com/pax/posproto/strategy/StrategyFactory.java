package com.pax.posproto.strategy;

import com.pax.posproto.cable.CableStrategy;
import com.pax.posproto.config.ProtoCfg;
import com.pax.posproto.strategy.generate.JsonStrategy;

public final class StrategyFactory {
    private StrategyFactory() {
    }

    /**
     * The message format of a protocol type on a link kind ("cable", "socket" or "http"): classic
     * frames alike on every link; PJ as plain JSON over HTTP and in framed packets on a stream.
     */
    public static ProtoStrategy create(ProtoCfg.ProtocolType type, String commType) {
        if (type != ProtoCfg.ProtocolType.PJ) {
            return new ProtoStrategy(!"http".equals(commType));
        }
        return "http".equals(commType) ? new JsonStrategy() : new CableStrategy();
    }
}
