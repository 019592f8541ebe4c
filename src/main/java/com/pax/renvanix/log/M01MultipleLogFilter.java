/*
 * Masks an M01 message field by field: from segment 5 when segment 1 holds M01, otherwise from
 * segment 1, up to the last-but-one segment. It then masks the last field up to [03]. Unlike M00,
 * it touches no request cache.
 */
package com.pax.renvanix.log;

import com.pax.poslink.device.ExtDataUtil;

import app.check.ZipUtils;

public class M01MultipleLogFilter implements LogFilter {

    @Override
    public String filter(String command, String fsChar, String data) {
        if (LogFilter.Const.DEBUG) {
            return data;
        }

        String filteredValue = data;

        int nFieldCount = ZipUtils.countOccurrences(data, fsChar);

        int nStartIndex;

        if ("M01".equals(ExtDataUtil.extractSegment(filteredValue, fsChar, 1,1))) {
            nStartIndex = 5;
        } else {
            nStartIndex = 1;
        }
        // The bound leaves out the final segment, whose text runs into [03] and is masked below.
        for (int i = nStartIndex; i < nFieldCount; ++i) {
            filteredValue = LogFilter.Const.maskValue(filteredValue, ExtDataUtil.extractSegment(filteredValue, fsChar, i, 1));
        }

        int nIndexOfFSChar = filteredValue.lastIndexOf(fsChar);
        if (nIndexOfFSChar != -1) {
            int nIndexOfETX = filteredValue.lastIndexOf("[03]");
            if (nIndexOfETX != -1 && nIndexOfETX > nIndexOfFSChar) {
                filteredValue = LogFilter.Const.maskValue(filteredValue, filteredValue.substring(nIndexOfFSChar+fsChar.length(), nIndexOfETX));
            }
        }

        return filteredValue;
    }

}
