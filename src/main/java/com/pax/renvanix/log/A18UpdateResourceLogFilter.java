package com.pax.renvanix.log;

import com.pax.poslink.device.ExtDataUtil;

/**
 * A18 (update resource) request, cmd FS version FS offset FS data FS flag FS name FS type: the
 * file data chunk is masked.
 */
public class A18UpdateResourceLogFilter implements LogFilter {

    @Override
    public String filter(String command, String fsChar, String data) {
        if (LogFilter.Const.DEBUG) {
            return data;
        }
        int first = command.equals(ExtDataUtil.extractSegment(data, fsChar, 1, 1)) ? 1 : 0;
        return LogFilter.Const.maskValue(data, ExtDataUtil.extractSegment(data, fsChar, first + 3, 1));
    }
}
