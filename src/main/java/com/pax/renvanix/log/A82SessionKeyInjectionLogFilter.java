package com.pax.renvanix.log;

/**
 * A82 (session key injection) request: the key values are masked.
 */
public class A82SessionKeyInjectionLogFilter implements LogFilter {

    @Override
    public String filter(String command, String fsChar, String data) {
        if (LogFilter.Const.DEBUG) {
            return data;
        }
        return LogFilter.Const.maskLongFields(command, fsChar, data);
    }
}
