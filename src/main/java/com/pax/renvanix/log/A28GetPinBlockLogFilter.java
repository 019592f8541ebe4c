package com.pax.renvanix.log;

/**
 * A28 (get PIN block) request: the account number and any other long parameter are masked.
 */
public class A28GetPinBlockLogFilter implements LogFilter {

    @Override
    public String filter(String command, String fsChar, String data) {
        if (LogFilter.Const.DEBUG) {
            return data;
        }
        return LogFilter.Const.maskLongFields(command, fsChar, data);
    }
}
