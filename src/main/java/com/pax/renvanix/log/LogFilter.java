/*
 * Defines the masking contract for logged messages and the shared helpers behind it. A filter
 * takes the command code, the field separator and the message text, and returns the text with its
 * sensitive fields replaced. CMD_FILTER_MAP picks the filter for a command, and Const holds the
 * DEBUG switch and the content-based replacement helpers the filters build on.
 */
package com.pax.renvanix.log;

import com.pax.poslink.device.ExtDataUtil;
import com.pax.poslink.device.TagMapBuilder;

import app.check.ZipUtils;

import java.util.Map;

public interface LogFilter {

    String filter(String cmd, String fsChar, String data);

    class Const {

        // when true, data is not masked
        public static boolean DEBUG = false;

        /**
         * Example: maskValue("A[1c]12345[1c]", "12345") gives "A[1c]***:5[1c]". The value must not
         * be null, since its length is read before any check.
         */
        public static String maskValue(String text, String value) {
            return replaceFirstOccurrence(text, value, "***:" + value.length());
        }

        /**
         * Matches by content, not position: the first place the characters appear anywhere in text
         * is replaced. A null, empty or absent value returns text unchanged.
         */
        public static String replaceFirstOccurrence(String text, String value, String replacement) {
            if (value == null || "".equals(value)) {
                return text;
            }

            replacement = replacement.toString();
            String toReplace = value.toString();
            int index = text.indexOf(toReplace);
            if (index == -1) return text;
            if (index + toReplace.length() > text.length()) {return text;}

            StringBuilder builder = new StringBuilder();
            String startPart = text.substring(0, index);
            String endPart = text.substring(index + toReplace.length());
            builder.append(startPart).append(replacement).append(endPart);
            return builder.toString();
        }

        /**
         * Masks every field of a request from its first parameter on (the last one up to ETX)
         * that is longer than 4 characters: account numbers, keys and data, not flags or
         * lengths. A multi-packet request ("[02]1" FS cmd ...) has its command one field later.
         */
        public static String maskLongFields(String cmd, String fsChar, String data) {
            int first = cmd.equals(ExtDataUtil.extractSegment(data, fsChar, 1, 1)) ? 3 : 2;
            int last = ZipUtils.countOccurrences(data, fsChar);
            String filtered = data;
            for (int i = first; i <= last; i++) {
                // Re-read from the already masked text; the masks contain no fsChar, so later
                // segment numbers still line up. Example: 12345 becomes ***:5, while 1234 is kept.
                String value = ExtDataUtil.extractSegment(filtered, fsChar, i, 1);
                if (value.length() > 4) {
                    filtered = maskValue(filtered, value);
                }
            }
            return filtered;
        }
    }

    /**
     * Built once with the interface and looked up by LogUtil with the command code, which applies
     * no filter when there is no entry. One instance serves every call, so a filter must not keep
     * per-call state.
     */
    Map<String, LogFilter> CMD_FILTER_MAP = TagMapBuilder.builder()
            .put("P02", new P02LogFilter())
            .put("P05", new P05LogFilter())
            .put("A18", new A18UpdateResourceLogFilter())
            .put("A50", new A50InputAccountEMVLogFilter())
            .put("A51", new A51InputAccountEMVLogFilter())
            .put("A41", new A41AuthorizeCardLogFilter())
            .put("A47", new A47GetTLVLogFilter())
            .put("A76",new A76MifareCardLogFilter())
            .put("A28", new A28GetPinBlockLogFilter())
            .put("A29", new A29GetPinBlockLogFilter())
            .put("M00", new M00MultipleLogFilter())
            .put("M01", new M01MultipleLogFilter())
            .put("T15", new T15CheckCardTypeLogFilter())
            .put("A84", new A84MacCalculationLogFilter())
            .put("A85", new A85MacCalculationLogFilter())
            .put("A81", new A81UploadFTPLogFilter())
            .put("A89", new A89IncreaseKSNLogFilter())
            .put("X00", new FieldTwoMaskLogFilter())
            .put("X01", new FieldFiveMaskLogFilter())
            .put("A82",new A82SessionKeyInjectionLogFilter())
            .build();
}
