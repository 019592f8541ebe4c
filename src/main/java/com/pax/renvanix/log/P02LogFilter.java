package com.pax.renvanix.log;

/**
 * P02 request: its long parameters are masked.
 */
public class P02LogFilter implements LogFilter {

    @Override
    public String filter(String command, String fsChar, String data) {
        if (LogFilter.Const.DEBUG) {
            return data;
        }
        return LogFilter.Const.maskLongFields(command, fsChar, data);
    }
}
