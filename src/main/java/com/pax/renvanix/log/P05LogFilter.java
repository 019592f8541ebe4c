/*
 * Finds the first P05 in the message and reads segment 4, counting from there. When that segment
 * is longer than 4 characters, every occurrence of it in the whole message is replaced with ***.
 */
package com.pax.renvanix.log;

import com.pax.poslink.device.ExtDataUtil;

public class P05LogFilter implements LogFilter {

    @Override
    public String filter(String command, String fsChar, String data) {
        if (LogFilter.Const.DEBUG) {
            return data;
        }

        String filteredValue;
        int nStartIndex = data.indexOf("P05");
        String valueFromP05 = data.substring(nStartIndex);
        int nEndIndex = valueFromP05.indexOf("[03]");
        // Cutting at [03] keeps ETX out of the field that is read; a message without P05 makes
        // substring throw.
        filteredValue = nEndIndex < 0 ? data : data.substring(0, nStartIndex + nEndIndex);
        valueFromP05 = filteredValue.substring(filteredValue.indexOf("P05"));

        String fieldValue = ExtDataUtil.extractSegment(valueFromP05, fsChar, 4, 1);
        if (fieldValue.length() > 4) {
            filteredValue = data.replace(fieldValue, "***");
        } else {
            filteredValue = data;
        }
        return filteredValue;
    }

}
