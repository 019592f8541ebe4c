package com.pax.renvanix.device;

/**
 * The message format on a link: PJ JSON, or the classic STX ... ETX LRC frames.
 */
public enum ProtocolType {
    PROTOCOL_TYPE_PJ,
    PROTOCOL_TYPE_OLD
}
