/*
 * Masks an M00 message field by field and, when the packet flag is 0, writes out the requests held
 * in LogUtil's cache through the send filter. Fields from the start index up to the last-but-one
 * are replaced whole, and the last field, which runs into [03], is masked separately.
 */
package com.pax.renvanix.log;

import com.pax.renvanix.Log;
import com.pax.poslink.device.ExtDataUtil;
import com.pax.poslink.util.LogStaticWrapper;

import app.check.ZipUtils;

import java.util.ArrayList;

public class M00MultipleLogFilter implements LogFilter {

    @Override
    public String filter(String command, String fsChar, String data) {
        if (LogFilter.Const.DEBUG) {
            return data;
        }

        String filteredValue = data;

        int nFieldCount = ZipUtils.countOccurrences(data, fsChar);

        int nStartIndex;

        // Start at segment 3 when segment 1 holds M00, otherwise at segment 1.
        if ("M00".equals(ExtDataUtil.extractSegment(filteredValue, fsChar, 1,1))) {
            nStartIndex = 3;
        } else {
            nStartIndex = 1;
        }
        for (int i = nStartIndex; i < nFieldCount; ++i) {
            filteredValue = LogFilter.Const.maskValue(filteredValue, ExtDataUtil.extractSegment(filteredValue, fsChar, i, 1));
        }

        int nIndexOfFSChar = filteredValue.lastIndexOf(fsChar);
        if (nIndexOfFSChar != -1) {
            int nIndexOfETX = filteredValue.lastIndexOf("[03]");
            if (nIndexOfETX != -1 && nIndexOfETX > nIndexOfFSChar) {
                // Masks the text between the last fsChar and the last [03], so ETX itself is kept.
                filteredValue = LogFilter.Const.maskValue(filteredValue, filteredValue.substring(nIndexOfFSChar+fsChar.length(), nIndexOfETX));
            }
        }

        int nIndexOf = filteredValue.indexOf(fsChar);
        if (nIndexOf != -1) {
            // The flag is the character just before the first fsChar, such as 0 in [02]0[1c]...; a
            // text starting with fsChar makes substring throw.
            String packetFlag = filteredValue.substring(nIndexOf - 1, nIndexOf);
            if ("0".equals(packetFlag)) {
                ArrayList<String> requests = LogUtil.getLogCacheList();
                if (!requests.isEmpty()) {
                    for (int count = 0; count < requests.size(); count++) {
                        String request = requests.get(count);
                        request = "Send Message After Decode(" + (count + 1) + ") =" + LogUtil.sendMsgFilter(Log.convert2Hex(request));
                        LogStaticWrapper.getLog().v(request);
                    }

                    LogUtil.clearRequestCache();
                }
            }
        }

        return filteredValue;
    }

}
