/*
 * Masks the sensitive fields of an A51 message before it is logged, working on the
 * fsChar-separated fields of the text. Fields 6 to 8, 12 to 14 and 19 to 21 are replaced whole by
 * maskValue, field 9 keeps only its first six and last four characters, and fields 22 and 28 have
 * only some of their US_SEPARATOR sub-fields masked. Each field is re-read from the partly masked
 * text, so every step sees the output of the one before. The masks add no fsChar, so the field
 * numbers stay aligned.
 */
package com.pax.renvanix.log;

import com.pax.poslink.device.ExtDataUtil;

public class A51InputAccountEMVLogFilter implements LogFilter {

    /**
     * Sub-field separator inside fields 22 and 28, written in the same bracketed text form the
     * messages use.
     */
    public static final String US_SEPARATOR = "[1f]";

    @Override
    public String filter(String command, String fsChar, String message) {
        // With the shared DEBUG switch on, the message is logged exactly as received.
        if (LogFilter.Const.DEBUG) {
            return message;
        }

        String filteredValue = LogFilter.Const.maskValue(message, ExtDataUtil.extractSegment(message, fsChar, 6, 1));
        filteredValue = LogFilter.Const.maskValue(filteredValue, ExtDataUtil.extractSegment(filteredValue, fsChar, 7, 1));
        filteredValue = LogFilter.Const.maskValue(filteredValue, ExtDataUtil.extractSegment(filteredValue, fsChar, 8, 1));
        String account = ExtDataUtil.extractSegment(filteredValue, fsChar, 9, 1);

        // Field 9 keeps its first 6 and last 4 characters when it is longer than 10
        String maskedAccount;
        // A null or empty account gets a placeholder, but replaceFirstOccurrence ignores a null or
        // empty value, so the text is left as it was.
        if(account == null )
        {
            maskedAccount = "***";
        } else if("".equals(account) ) {
            maskedAccount = "***";
        } else {
            if(account.length()>10)  {
                // Example: a 16-character account 1234567890123456 hides 6 characters and becomes
                // 123456******3456, while one of 10 or fewer characters, such as 12345678, becomes
                // ***:8.
                int hiddenCount = account.length() - 10;
                StringBuilder stringBuilder = new StringBuilder();

                for (int i = 0; i < hiddenCount; i++) {
                    stringBuilder.append("*");
                }
                maskedAccount = account.substring(0,6) + stringBuilder.toString() + account.substring(account.length()-4);
            } else {
                maskedAccount = "***:" + account.length();
            }
        }
        filteredValue = LogFilter.Const.replaceFirstOccurrence(filteredValue, account, maskedAccount);

        filteredValue = LogFilter.Const.maskValue(filteredValue, ExtDataUtil.extractSegment(filteredValue, fsChar, 12, 1));
        filteredValue = LogFilter.Const.maskValue(filteredValue, ExtDataUtil.extractSegment(filteredValue, fsChar, 13, 1));
        filteredValue = LogFilter.Const.maskValue(filteredValue, ExtDataUtil.extractSegment(filteredValue, fsChar, 14, 1));

        filteredValue = LogFilter.Const.maskValue(filteredValue, ExtDataUtil.extractSegment(filteredValue, fsChar, 19, 1));
        filteredValue = LogFilter.Const.maskValue(filteredValue, ExtDataUtil.extractSegment(filteredValue, fsChar, 20, 1));
        filteredValue = LogFilter.Const.maskValue(filteredValue, ExtDataUtil.extractSegment(filteredValue, fsChar, 21, 1));

        // Sub-fields are taken from the unmasked field and masked one after another
        String field22 = ExtDataUtil.extractSegment(filteredValue, fsChar, 22, 1);
        String maskedField22 = LogFilter.Const.maskValue(field22, ExtDataUtil.extractSegment(field22, US_SEPARATOR, 1, 1));
        maskedField22 = LogFilter.Const.maskValue(maskedField22, ExtDataUtil.extractSegment(field22, US_SEPARATOR, 2, 1));
        maskedField22 = LogFilter.Const.maskValue(maskedField22, ExtDataUtil.extractSegment(field22, US_SEPARATOR, 3, 1));

        filteredValue = LogFilter.Const.replaceFirstOccurrence(filteredValue, field22, maskedField22);

        String field28 = ExtDataUtil.extractSegment(filteredValue, fsChar, 28, 1);
        String maskedField28 = LogFilter.Const.maskValue(field28, ExtDataUtil.extractSegment(field28, US_SEPARATOR, 0, 1));
        maskedField28 = LogFilter.Const.maskValue(maskedField28, ExtDataUtil.extractSegment(field28, US_SEPARATOR, 1, 1));
        filteredValue = LogFilter.Const.replaceFirstOccurrence(filteredValue, field28, maskedField28);

        return filteredValue;

    }
}
