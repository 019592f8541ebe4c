package com.pax.renvanix.log;

/**
 * A84 (MAC calculation) request: the data to be MACed is masked.
 */
public class A84MacCalculationLogFilter implements LogFilter {

    @Override
    public String filter(String command, String fsChar, String data) {
        if (LogFilter.Const.DEBUG) {
            return data;
        }
        return LogFilter.Const.maskLongFields(command, fsChar, data);
    }
}
