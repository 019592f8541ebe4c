package com.pax.posproto.entity;

/**
 * A status report of the terminal. Its text is "B" and a code for a report that waits for the
 * POS (code 0: nothing to send, 1: an ACK, 2: an ACK and then the app's hook commands), "N" and a
 * code for one that does not wait, or a bare number for the older reports, which are only passed
 * on.
 */
public class ReportStatus {
    public final int statusCode;
    private final boolean block;
    private final boolean deprecated;

    public ReportStatus(int statusCode, boolean block, boolean deprecated) {
        this.statusCode = statusCode;
        this.block = block;
        this.deprecated = deprecated;
    }

    /**
     * Null for an empty or unreadable status.
     */
    public static ReportStatus parse(String status) {
        if (status == null || status.isEmpty()) {
            return null;
        }
        char kind = status.charAt(0);
        boolean legacy = Character.isDigit(kind);
        try {
            int code = Integer.parseInt(legacy ? status : status.substring(1));
            if (legacy) {
                return new ReportStatus(code, false, true);
            }
            return kind == 'B' || kind == 'N' ? new ReportStatus(code, kind == 'B', false) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public boolean isBlock() {
        return block;
    }

    public boolean isDeprecated() {
        return deprecated;
    }
}
