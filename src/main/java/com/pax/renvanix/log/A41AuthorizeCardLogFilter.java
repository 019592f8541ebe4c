/*
 * Masks the secret fields of an A41 response before it is logged: fields 8, 9 and 10 are taken by
 * position with extractSegment and each value is passed to maskValue.
 */
package com.pax.renvanix.log;

import com.pax.poslink.device.ExtDataUtil;

/**
 * A41 (authorize card) response: the PIN block (field 8), KSN (9) and EMV data (10) are masked.
 */
public class A41AuthorizeCardLogFilter implements LogFilter {

    @Override
    public String filter(String command, String fsChar, String data) {
        if (LogFilter.Const.DEBUG) {
            return data;
        }
        String filtered = data;
        // Each extraction reads the string the step before left, not the raw data.
        filtered = LogFilter.Const.maskValue(filtered, ExtDataUtil.extractSegment(filtered, fsChar, 8, 1));
        filtered = LogFilter.Const.maskValue(filtered, ExtDataUtil.extractSegment(filtered, fsChar, 9, 1));
        filtered = LogFilter.Const.maskValue(filtered, ExtDataUtil.extractSegment(filtered, fsChar, 10, 1));
        return filtered;
    }
}
