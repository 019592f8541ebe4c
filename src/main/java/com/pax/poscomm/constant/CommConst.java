package com.pax.poscomm.constant;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class CommConst {
    /**
     * One char per byte both ways, so frames and their LRC pass through unchanged.
     */
    public static final Charset BYTE_TO_STRING_CHARSET = StandardCharsets.ISO_8859_1;
    /**
     * Text encoding of a request before it is Base64-encoded for the classic HTTP link.
     */
    public static final Charset SEND_BYTE_TO_STRING_CHARSET = StandardCharsets.UTF_8;

    private CommConst() {
    }
}
