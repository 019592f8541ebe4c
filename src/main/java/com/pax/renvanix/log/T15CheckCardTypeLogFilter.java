package com.pax.renvanix.log;

import com.pax.poslink.device.ExtDataUtil;

/**
 * T15 (check card type) response, ... FS EDC type FS PAN: the PAN (field 6) keeps its first 6 and
 * last 4 digits when longer than 10, as in A51; a shorter one is masked whole.
 */
public class T15CheckCardTypeLogFilter implements LogFilter {

    @Override
    public String filter(String command, String fsChar, String data) {
        if (LogFilter.Const.DEBUG) {
            return data;
        }
        String pan = ExtDataUtil.extractSegment(data, fsChar, 6, 1);
        if (pan.length() <= 10) {
            return LogFilter.Const.maskValue(data, pan);
        }
        StringBuilder masked = new StringBuilder(pan.substring(0, 6));
        for (int i = 10; i < pan.length(); i++) {
            masked.append('*');
        }
        masked.append(pan.substring(pan.length() - 4));
        return LogFilter.Const.replaceFirstOccurrence(data, pan, masked.toString());
    }
}
