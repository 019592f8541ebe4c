package com.pax.posproto.utils;

import com.pax.posproto.base.BaseProtocol;
import com.pax.posproto.cable.CABLEProto;
import com.pax.posproto.config.ProtoCfg;
import com.pax.posproto.custom.CUSTOMProto;
import com.pax.posproto.strategy.generate.JsonStrategy;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProtoCommUtils {
    public static final char STX = 0x02;

    private ProtoCommUtils() {
    }

    /**
     * A new protocol object of the name ProtoUtils.convertProtoType gives, or null.
     */
    public static BaseProtocol getProto(String protoName) {
        switch (protoName) {
            case "CABLE":
                return new CABLEProto();
            case "CUSTOM":
                return new CUSTOMProto();
            default:
                return null;
        }
    }

    /**
     * The XOR of all chars of data.
     */
    public static char lrc(String data) {
        char lrc = 0;
        for (int i = 0; i < data.length(); i++) {
            lrc ^= data.charAt(i);
        }
        return lrc;
    }

    /**
     * True when the last char of the frame is the LRC of everything between its first char (STX)
     * and the LRC.
     */
    public static boolean checkLrc(String frame) {
        return frame.length() > 2 && lrc(frame.substring(1, frame.length() - 1)) == frame.charAt(frame.length() - 1);
    }

    /**
     * True for a PJ packet (framed or not) whose header says that more packets follow.
     */
    public static boolean isMultiRequestPackets(String cmd) {
        return "1".equals(JsonStrategy.PJHeader.termFlag(cmd));
    }

    /**
     * The command of a request: the three chars after STX of a classic frame, the first
     * "command" of a PJ request ("" when there is none).
     */
    public static String getRequestCmdType(String data, ProtoCfg.ProtocolType type) {
        if (data == null) {
            return "";
        }
        if (type == ProtoCfg.ProtocolType.CLASSIC) {
            int start = data.indexOf(STX) + 1;
            return data.length() >= start + 3 ? data.substring(start, start + 3) : "";
        }
        try {
            JSONArray request = new JSONObject(JsonStrategy.PJHeader.json(data)).optJSONArray("request");
            JSONObject first = request != null ? request.optJSONObject(0) : null;
            return first != null ? first.optString("command") : "";
        } catch (org.json.JSONException e) {
            return "";
        }
    }
}
