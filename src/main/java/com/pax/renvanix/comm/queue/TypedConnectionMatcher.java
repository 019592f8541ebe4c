/*
 * Decides whether two queue entries share one physical connection, so that CommandQueue.isBlocked
 * holds back a later entry until earlier entries on the same link are removed. Entries of
 * different link types never match, whatever the base class would say.
 */
package com.pax.renvanix.comm.queue;

import com.pax.renvanix.CommSetting;

import java.util.Arrays;
import java.util.List;

public class TypedConnectionMatcher extends ConnectionMatcher {
    public static final List<String> LOCAL_LINK_TYPES =
            Arrays.asList("AIDL", "USB", "BLUETOOTH");
    @Override
    public boolean isSameConnection(CommandQueue.QueueEntry first, CommandQueue.QueueEntry second) {
        if(first == null || second == null) {
            return false;
        }
        final CommSetting left  = first.getSetting();
        final CommSetting right = second.getSetting();
        final String type = left.getType();

        // The type check comes first, so the base class is only asked about pairs of the same
        // type.
        if(!type.equals(right.getType())) {
            return false;
        }

        if(super.isSameConnection(first,second)) {
            return true;
        }

        // A local link type counts as a single shared connection, so any two AIDL entries block
        // each other regardless of their other settings.
        if(LOCAL_LINK_TYPES.contains(type)) {
            return true;
        }

        // Network entries match only when both IP and port are equal, for example the same IP on
        // port 10009 versus port 10010 gives false.
        if(NETWORK_LINK_TYPES.contains(type)) {
            return left.getDestIP().equals(right.getDestIP()) && left.getDestPort().equals(right.getDestPort());
        }

        if("UART".equals(type)) {
            return left.getSerialPort().equals(right.getSerialPort());
        }
        return false;
    }
}
