/*
 * Replaces the field at index 2 of the fsChar-separated message with "***:" and its length,
 * whatever the DEBUG switch says.
 */
package com.pax.renvanix.log;

import com.pax.poslink.device.ExtDataUtil;

public final class FieldTwoMaskLogFilter implements LogFilter {

    @Override
    public final String filter(String cmd, String fsChar, String data) {
        String maskedValue = ExtDataUtil.extractSegment(data, fsChar, 2,1);
        return LogFilter.Const.maskValue(data, maskedValue);
    }
}
