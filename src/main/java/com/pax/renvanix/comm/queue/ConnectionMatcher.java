package com.pax.renvanix.comm.queue;

import java.util.Arrays;
import java.util.List;

/**
 * Tells whether two queued commands use the same link, so that the later one waits. Here two
 * entries share a link when they hold the same CommSetting object.
 */
public class ConnectionMatcher {
    public static final List<String> NETWORK_LINK_TYPES = Arrays.asList("TCP", "SSL", "HTTP", "HTTPS");

    public boolean isSameConnection(CommandQueue.QueueEntry first, CommandQueue.QueueEntry second) {
        return first != null && second != null && first.getSetting() == second.getSetting();
    }
}
