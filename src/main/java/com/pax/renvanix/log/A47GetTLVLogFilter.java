package com.pax.renvanix.log;

import com.pax.poslink.device.ExtDataUtil;

/**
 * A47 (get TLV) response: the TLV data (field 5) is masked.
 */
public class A47GetTLVLogFilter implements LogFilter {

    @Override
    public String filter(String command, String fsChar, String data) {
        if (LogFilter.Const.DEBUG) {
            return data;
        }
        String filtered = data;
        filtered = LogFilter.Const.maskValue(filtered, ExtDataUtil.extractSegment(filtered, fsChar, 5, 1));
        return filtered;
    }
}
