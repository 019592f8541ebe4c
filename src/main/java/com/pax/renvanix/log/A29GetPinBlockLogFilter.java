package com.pax.renvanix.log;

import com.pax.poslink.device.ExtDataUtil;

/**
 * A29 (get PIN block) response: the PIN block (field 5) and KSN (6) are masked.
 */
public class A29GetPinBlockLogFilter implements LogFilter {

    @Override
    public String filter(String command, String fsChar, String data) {
        if (LogFilter.Const.DEBUG) {
            return data;
        }
        String filtered = data;
        filtered = LogFilter.Const.maskValue(filtered, ExtDataUtil.extractSegment(filtered, fsChar, 5, 1));
        filtered = LogFilter.Const.maskValue(filtered, ExtDataUtil.extractSegment(filtered, fsChar, 6, 1));
        return filtered;
    }
}
