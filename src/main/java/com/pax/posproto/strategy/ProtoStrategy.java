package com.pax.posproto.strategy;

import com.pax.posproto.utils.ProtoCommUtils;

/**
 * The classic format: a frame is STX, the command and its fields separated by FS, ETX, and the
 * LRC of everything after STX. The terminal answers ACK or NAK to each frame and ends an exchange
 * with EOT. A35 frames are status reports.
 */
public class ProtoStrategy {
    public static final String STX = "\u0002";
    public static final String ETX = "\u0003";
    public static final String FS = "\u001c";
    public static final String CANCEL_CMD = "A14" + FS + "1.64";
    private final boolean ackReports;

    public ProtoStrategy() {
        this(false);
    }

    /**
     * ackReports: the link is a byte stream, where the terminal waits for the ACK of its reports.
     */
    public ProtoStrategy(boolean ackReports) {
        this.ackReports = ackReports;
    }

    public String getACK() {
        return "\u0006";
    }

    public String getNAK() {
        return "\u0015";
    }

    public String getEOT() {
        return "\u0004";
    }

    public boolean isACK(String str) {
        return getACK().equals(str);
    }

    public boolean isNAK(String str) {
        return getNAK().equals(str);
    }

    public boolean checkEOT(String str) {
        return getEOT().equals(str);
    }

    public String getCommandStartStr() {
        return STX;
    }

    public String getCommandEndStrBeforeLrc() {
        return ETX;
    }

    public static String frame(String cmd) {
        return STX + cmd + ETX + ProtoCommUtils.lrc(cmd + ETX);
    }

    /**
     * The frame to send for the seq-th of count commands: a framed command as it is, a bare one
     * framed; null for an empty one.
     */
    public String preProcessCmd(int seq, String cmd, int count) {
        if (cmd == null || cmd.isEmpty()) {
            return null;
        }
        return cmd.startsWith(STX) ? cmd : frame(cmd);
    }

    public String packCancelCmd() {
        return frame(CANCEL_CMD);
    }

    /**
     * True for a lone EOT, or text that holds STX and ends with a frame's end and LRC.
     */
    public boolean isRequestValid(String str) {
        return checkEOT(str) || str.contains(STX) && str.length() > 2
                && getCommandEndStrBeforeLrc().equals(str.substring(str.length() - 2, str.length() - 1));
    }

    public boolean checkLRC(String response) {
        return ProtoCommUtils.checkLrc(response);
    }

    /**
     * Drops what came before the frame.
     */
    public String filterResponse(String response) {
        int start = response.indexOf(getCommandStartStr());
        return start > 0 ? response.substring(start) : response;
    }

    /**
     * The fields of the frame, without STX, ETX and LRC.
     */
    public String concatResponse(String response) {
        return response.length() > 3 ? response.substring(1, response.length() - 2) : "";
    }

    public String getCmdStatus(String response) {
        return response;
    }

    public boolean isMultiResponsePackets(String response) {
        return false;
    }

    public boolean isMultiRequestPackets(String request) {
        return false;
    }

    public boolean checkShortConnect(String cmd) {
        return false;
    }

    /**
     * The fields of an A35 status report from the command on, else "". The command is the first
     * field, or the second after a status field.
     */
    public String getProgress(String response) {
        String body = concatResponse(response);
        String[] fields = body.split(FS, 3);
        if ("A35".equals(fields[0])) {
            return body;
        }
        return fields.length > 1 && "A35".equals(fields[1]) ? body.substring(fields[0].length() + 1) : "";
    }

    /**
     * The status field of a report (see ReportStatus), as a report that waits for the ACK on a
     * byte stream.
     */
    public String getReportStatus(String progress) {
        String[] fields = progress.split(FS, -1);
        String status = fields.length > 4 ? fields[4] : "";
        return ackReports && !status.isEmpty() ? "B1" : status;
    }
}
