package com.pax.renvanix.log;

/**
 * A76 (Mifare card) request: keys, passwords and block data are masked.
 */
public class A76MifareCardLogFilter implements LogFilter {

    @Override
    public String filter(String command, String fsChar, String data) {
        if (LogFilter.Const.DEBUG) {
            return data;
        }
        return LogFilter.Const.maskLongFields(command, fsChar, data);
    }
}
