package com.pax.renvanix.log;

/**
 * A50 (input account) request: long parameters (custom data, MAC data) are masked.
 */
public class A50InputAccountEMVLogFilter implements LogFilter {

    @Override
    public String filter(String command, String fsChar, String data) {
        if (LogFilter.Const.DEBUG) {
            return data;
        }
        return LogFilter.Const.maskLongFields(command, fsChar, data);
    }
}
