package com.pax.posproto.filter;

import com.pax.posproto.config.ProtoCfg;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hides what a logged message must not show: the file contents of a JSON upload.
 */
public final class ProtoFilter {
    private static final Pattern DATA = Pattern.compile("(\"data\"\\s*:\\s*\")([^\"]*)(\")");

    private ProtoFilter() {
    }

    /**
     * direction 0 for sent and 1 for received; the data itself is not changed.
     */
    public static String filter(String data, int direction, ProtoCfg.ProtocolType type) {
        if (data == null) {
            return null;
        }
        if (type == ProtoCfg.ProtocolType.PJ && data.contains("UploadResourceFile")) {
            Matcher m = DATA.matcher(data);
            return m.replaceAll("$1***$3");
        }
        return data;
    }
}
