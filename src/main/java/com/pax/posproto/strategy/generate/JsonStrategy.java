package com.pax.posproto.strategy.generate;

import com.pax.posproto.strategy.ProtoStrategy;
import com.pax.posproto.utils.ProtoCommUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The PJ format as HTTP carries it: a request is {"request":[{"command":..,"properties":{..}}]},
 * an answer {"response":[...]} in the same form. A status report is the answer with command
 * "ReportStatus" and its status in properties.status. Over a stream (CableStrategy) each message
 * gets a PJHeader, which also splits a long one into packets.
 */
public class JsonStrategy extends ProtoStrategy {
    private final PJHeader pjHeader = new PJHeader();

    /**
     * "PJ", the packet number (3 digits), the length of the JSON text that follows (6 digits), the
     * termination flag ("1": more packets follow, "0": last) and 3 reserved chars "000".
     */
    public static class PJHeader {
        public static final int LENGTH = 15;

        /**
         * The header and the JSON text; withEnvelope adds STX before and the LRC after.
         */
        public String packPJHead(String json, int seq, String termFlag, boolean withEnvelope) {
            String packet = String.format(Locale.US, "PJ%03d%06d%s000", seq % 1000, json.length(), termFlag) + json;
            return withEnvelope ? STX + packet + ProtoCommUtils.lrc(packet) : packet;
        }

        private static String packet(String text) {
            return text.startsWith(STX) && text.length() > 2 ? text.substring(1, text.length() - 1) : text;
        }

        private static boolean hasHeader(String packet) {
            return packet.startsWith("PJ") && packet.length() >= LENGTH;
        }

        /**
         * The termination flag of a packet, framed or not; "" without a header.
         */
        public static String termFlag(String text) {
            String packet = packet(text);
            return hasHeader(packet) ? packet.substring(11, 12) : "";
        }

        /**
         * The JSON text of a packet, framed or not.
         */
        public static String json(String text) {
            String packet = packet(text);
            return hasHeader(packet) ? packet.substring(LENGTH) : packet;
        }

        /**
         * True when the packet holds as much JSON text as its header says.
         */
        public static boolean isComplete(String packet) {
            try {
                return Integer.parseInt(packet.substring(5, 11)) <= packet.length() - LENGTH;
            } catch (NumberFormatException e) {
                return false;
            }
        }
    }

    public PJHeader getPJHeader() {
        return pjHeader;
    }

    public String getJsonCmd(String response) {
        return PJHeader.json(response);
    }

    @Override
    public String preProcessCmd(int seq, String cmd, int count) {
        return isJson(cmd) ? cmd : null;
    }

    public String packCancelJsonCmd() {
        return "{\"request\":[{\"command\":\"Cancel\"}]}";
    }

    @Override
    public String packCancelCmd() {
        return packCancelJsonCmd();
    }

    /**
     * True for a lone EOT, a packet with all the text its header announces, or whole JSON.
     */
    @Override
    public boolean isRequestValid(String str) {
        if (checkEOT(str)) {
            return true;
        }
        return str.startsWith("PJ") ? str.length() >= PJHeader.LENGTH && PJHeader.isComplete(str) : isJson(str);
    }

    @Override
    public boolean checkLRC(String response) {
        return true;
    }

    @Override
    public String concatResponse(String response) {
        return PJHeader.json(response);
    }

    @Override
    public boolean isMultiResponsePackets(String response) {
        return "1".equals(PJHeader.termFlag(response));
    }

    @Override
    public boolean isMultiRequestPackets(String request) {
        return "1".equals(PJHeader.termFlag(request));
    }

    @Override
    public String getProgress(String response) {
        String json = PJHeader.json(response);
        JSONObject first = first(json, "response");
        return first != null && "ReportStatus".equals(first.optString("command")) ? json : "";
    }

    @Override
    public String getReportStatus(String progress) {
        JSONObject first = first(progress, "response");
        JSONObject properties = first != null ? first.optJSONObject("properties") : null;
        return properties != null ? properties.optString("status") : "";
    }

    private static JSONObject first(String json, String key) {
        try {
            JSONArray array = new JSONObject(json).optJSONArray(key);
            return array != null ? array.optJSONObject(0) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    private static boolean isJson(String text) {
        try {
            new JSONObject(text);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
