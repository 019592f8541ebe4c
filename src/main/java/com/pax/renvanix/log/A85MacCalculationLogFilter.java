/*
 * Masks the MAC and KSN of an A85 response before logging, passing fields 5 and 6, taken by
 * position, to maskValue in turn.
 */
package com.pax.renvanix.log;

import com.pax.poslink.device.ExtDataUtil;

/**
 * A85 (MAC calculation) response: the MAC (field 5) and KSN (6) are masked.
 */
public class A85MacCalculationLogFilter implements LogFilter {

    @Override
    public String filter(String command, String fsChar, String data) {
        if (LogFilter.Const.DEBUG) {
            return data;
        }
        String filtered = data;
        // Field 6 is read from the string already masked for field 5.
        filtered = LogFilter.Const.maskValue(filtered, ExtDataUtil.extractSegment(filtered, fsChar, 5, 1));
        filtered = LogFilter.Const.maskValue(filtered, ExtDataUtil.extractSegment(filtered, fsChar, 6, 1));
        return filtered;
    }
}
