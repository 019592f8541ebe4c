package com.pax.renvanix.log;

import com.pax.poslink.device.ExtDataUtil;

public class A51InputAccountEMVLogFilter implements LogFilter {

    public static final String US_SEPARATOR = "[1f]";

    @Override
    public String filter(String command, String fsChar, String message) {
        if (LogFilter.Const.DEBUG) {
            return message;
        }

        String filteredValue = LogFilter.Const.maskValue(message, ExtDataUtil.extractSegment(message, fsChar, 6, 1));
        filteredValue = LogFilter.Const.maskValue(filteredValue, ExtDataUtil.extractSegment(filteredValue, fsChar, 7, 1));
        filteredValue = LogFilter.Const.maskValue(filteredValue, ExtDataUtil.extractSegment(filteredValue, fsChar, 8, 1));
        String value1 = ExtDataUtil.extractSegment(filteredValue, fsChar, 9, 1);

        // Field 9 keeps its first 6 and last 4 characters when it is longer than 10
        String value2;
        if(value1 == null )
        {
            value2 = "***";
        } else if("".equals(value1) ) {
            value2 = "***";
        } else {
            if(value1.length()>10)  {
                int nCondition = value1.length() - 10;
                StringBuilder stringBuilder = new StringBuilder();

                for (int i = 0; i < nCondition; i++) {
                    stringBuilder.append("*");
                }
                value2 = value1.substring(0,6) + stringBuilder.toString() + value1.substring(value1.length()-4);
            } else {
                value2 = "***:" + value1.length();
            }
        }
        filteredValue = LogFilter.Const.replaceFirstOccurrence(filteredValue, value1, value2);

        filteredValue = LogFilter.Const.maskValue(filteredValue, ExtDataUtil.extractSegment(filteredValue, fsChar, 12, 1));
        filteredValue = LogFilter.Const.maskValue(filteredValue, ExtDataUtil.extractSegment(filteredValue, fsChar, 13, 1));
        filteredValue = LogFilter.Const.maskValue(filteredValue, ExtDataUtil.extractSegment(filteredValue, fsChar, 14, 1));

        filteredValue = LogFilter.Const.maskValue(filteredValue, ExtDataUtil.extractSegment(filteredValue, fsChar, 19, 1));
        filteredValue = LogFilter.Const.maskValue(filteredValue, ExtDataUtil.extractSegment(filteredValue, fsChar, 20, 1));
        filteredValue = LogFilter.Const.maskValue(filteredValue, ExtDataUtil.extractSegment(filteredValue, fsChar, 21, 1));

        // Sub-fields are taken from the unmasked field and masked one after another
        String value3 = ExtDataUtil.extractSegment(filteredValue, fsChar, 22, 1);
        String maskedValue3 = LogFilter.Const.maskValue(value3, ExtDataUtil.extractSegment(value3, US_SEPARATOR, 1, 1));
        maskedValue3 = LogFilter.Const.maskValue(maskedValue3, ExtDataUtil.extractSegment(value3, US_SEPARATOR, 2, 1));
        maskedValue3 = LogFilter.Const.maskValue(maskedValue3, ExtDataUtil.extractSegment(value3, US_SEPARATOR, 3, 1));

        filteredValue = LogFilter.Const.replaceFirstOccurrence(filteredValue, value3, maskedValue3);

        String value4 = ExtDataUtil.extractSegment(filteredValue, fsChar, 28, 1);
        String maskedValue4 = LogFilter.Const.maskValue(value4, ExtDataUtil.extractSegment(value4, US_SEPARATOR, 0, 1));
        maskedValue4 = LogFilter.Const.maskValue(maskedValue4, ExtDataUtil.extractSegment(value4, US_SEPARATOR, 1, 1));
        filteredValue = LogFilter.Const.replaceFirstOccurrence(filteredValue, value4, maskedValue4);

        return filteredValue;

    }
}
