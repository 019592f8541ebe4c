/*
 * Masks raw terminal messages before they are logged. filterLog strips the send or receive prefix
 * and passes the rest to sendMsgFilter or receiveMsgFilter. Those work out the command code, then
 * apply the built-in T-command masking or the LogFilter registered for that code; JSON requests go
 * to filterJson. For a multi-packet exchange (a head of [02]1), the command from the first such
 * packet is kept in pendingRequest and reused until a packet with another flag uses it and clears
 * it. requestCache holds requests that M00MultipleLogFilter later logs and clears.
 */
package com.pax.renvanix.log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pax.renvanix.Log;
import com.pax.poslink.device.ExtDataUtil;

import app.check.ZipUtils;

import java.util.ArrayList;

public class LogUtil {

    /**
     * The add and clear methods lock on the class, but getLogCacheList hands out this same list
     * rather than a copy.
     */
    public final static ArrayList requestCache = new ArrayList<String>();

    /**
     * Shared by send and receive filtering; empty means no multi-packet exchange is in progress.
     */
    public static String pendingRequest = "";

    /**
     * Unlike maskValue, this replaces every occurrence of value in text. Example: 123456789
     * becomes *****6789. value needs at least 4 characters or substring throws; the callers pass
     * only longer values.
     */
    public static String maskAllButLast4(String text, String value) {
        int nCount = value.length() - 4;
        StringBuilder sb = new StringBuilder(nCount);
        for(int i=0; i<nCount; i++) {
            sb.append("*");
        }
        sb.append(value.substring(value.length()-4));
        return text.replace(value, sb);
    }

    /**
     * Clears first, so the cache holds only the latest batch of requests.
     */
    public static synchronized void addRequestToCache(ArrayList<String> inputRequests) {
        requestCache.clear();
        requestCache.addAll(inputRequests);
    }

    public static synchronized void clearRequestCache() {
        requestCache.clear();
    }

    public static String filterJson(String inputStr) {
        String jsonStr = inputStr;

        try {
            int nLength = 0;
            // In a PJ frame, characters 5 to 10 hold a six-digit JSON length and the JSON starts
            // at 15; with a leading [02], both offsets move by its four characters. A non-numeric
            // length becomes 0, so an empty string is parsed, and a length past the end throws
            // into the catch below.
            if (jsonStr.startsWith("PJ") && jsonStr.length() > 15) {
                try {
                    nLength = Integer.parseInt(jsonStr.substring(5, 11));
                } catch (NumberFormatException e) {
                    nLength = 0;
                }
                jsonStr = jsonStr.substring(15).substring(0, nLength);
            } else if (jsonStr.startsWith("[02]PJ") && jsonStr.length() > 19) {
                try {
                    nLength = Integer.parseInt(jsonStr.substring(9, 15));
                } catch (NumberFormatException e) {
                    nLength = 0;
                }
                jsonStr = jsonStr.substring(19).substring(0, nLength);
            }

            JsonElement element = JsonParser.parseString(jsonStr);
            if (element.isJsonObject()) {
                JsonObject obj = element.getAsJsonObject();
                // A missing request, command or properties key, or a value of the wrong type,
                // throws and leaves the text unmasked through the catch.
                JsonArray request = obj.getAsJsonArray("request");
                for (JsonElement jsonReq : request) {
                    if (jsonReq.isJsonObject()) {
                        JsonObject jsonObject = jsonReq.getAsJsonObject();
                        // Only the first UploadResourceFile entry is handled; its data is masked
                        // by content in the original input, framing included.
                        if ("UploadResourceFile".equals(jsonObject.get("command").getAsString())) {
                            JsonObject properties = jsonObject.get("properties").getAsJsonObject();
                            String zipData = properties.get("data").getAsString();
                            if (!ZipUtils.isEmpty(zipData)) {
                                inputStr = LogFilter.Const.maskValue(inputStr, zipData);
                            }
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // malformed input is logged unchanged
        }
        return inputStr;
    }

    public static String filterLog(String inputStr) {
        String filteredValue = inputStr;
        if (inputStr.startsWith("Send Message =")) {
            // 14 and 17 are the lengths of the two prefixes; any other line is returned unchanged.
            filteredValue = "Send Message =" + sendMsgFilter(inputStr.substring(14, inputStr.length()));
        } else if (inputStr.startsWith("Receive Message =")) {
            filteredValue = "Receive Message =" + receiveMsgFilter(inputStr.substring(17, inputStr.length()));
        }

        return filteredValue;
    }

    public synchronized static ArrayList<String> getLogCacheList() {
        return requestCache;
    }


    public static String receiveMsgFilter(String inputStr) {
        String value = inputStr;

        String cmd = "";

        String head = ExtDataUtil. extractSegment(value,"[1c]", 0, 1);
        int nIndex = head.indexOf("[02]");

        if (nIndex!= -1) {
            head = head.substring(nIndex);
        }

        try {
            // Flag 1 starts or continues a multi-packet exchange: the first such packet saves
            // segment 1 as the command, and later ones reuse it. Any other flag ends the exchange,
            // using the saved command if there is one, else segment 1. A head without [02] leaves
            // cmd empty, which matches no filter.
            if ((head.length() >= 4) && (head.substring(0, 4).compareTo("[02]") == 0)) {
                if ((head.length() >= 5) && (head.substring(4, 5).compareTo("1") == 0)) {
                    if (pendingRequest.length() == 0) {
                        pendingRequest = ExtDataUtil.extractSegment(value,"[1c]",1,1);
                        cmd = pendingRequest;
                    } else {
                        cmd = pendingRequest;
                    }
                } else {
                    if (pendingRequest.length() > 0) {
                        cmd = pendingRequest;
                    } else {
                        cmd = ExtDataUtil.extractSegment(value, "[1c]", 1, 1);
                    }
                    pendingRequest = "";
                }
            }
        } catch (Exception e){
            Log.exceptionLog(e);
        }

        LogFilter filter = LogFilter.CMD_FILTER_MAP.get(cmd);
        if (filter != null) {
            value = filter.filter(cmd, "[1c]", value);
        }

        return value;
    }

    public static String sendMsgFilter(String inputStr) {
        String value = inputStr;
        if (value.startsWith("[02]PJ") || value.startsWith("{") || value.startsWith("PJ")) {
            return filterJson(value);
        }

        String cmd = "";
        String head = ExtDataUtil. extractSegment(value,"[1c]", 0, 1);

        // A five-character head such as [02]1 carries a packet flag and is handled as in
        // receiveMsgFilter. Otherwise the command is the three characters before the first [1c],
        // so "[02]T00[1c]..." gives T00, and a [1c] before index 3 makes substring throw.
        if (head.length() == 5 && (head.substring(0, 4).compareTo("[02]") == 0)) {
            if ((head.length() >= 5) && (head.substring(4, 5).compareTo("1") == 0)) {
                if (pendingRequest.length() == 0) {
                    pendingRequest = ExtDataUtil.extractSegment(value,"[1c]",1,1);
                    cmd = pendingRequest;
                } else {
                    cmd = pendingRequest;
                }
            } else {
                if (pendingRequest.length() > 0) {
                    cmd = pendingRequest;
                } else {
                    cmd = ExtDataUtil.extractSegment(value, "[1c]", 1, 1);
                }

                pendingRequest = "";
            }
        } else {
            int nIndex = value.indexOf("[1c]");
            if (nIndex >= 0) {
                cmd = value.substring(nIndex - 3, nIndex);
            }
        }

        if ((cmd.compareTo("T00") == 0) || (cmd.compareTo("T02") == 0) || (cmd.compareTo("T04") == 0)
                || (cmd.compareTo("T06") == 0) || (cmd.compareTo("T08") == 0)) {
            // Example: a segment-4 sub-field 0 of 1234567890 is shown as ******7890 wherever it
            // appears in the message.
            head = ExtDataUtil.extractSegment(value,"[1c]", 4, 1);
            if (head.length() > 0) {
                String subField = ExtDataUtil.extractSegment(head, "[1f]", 0, 1);
                if (subField.length() > 0) {
                    if (subField.length() > 4 ) {
                        value = maskAllButLast4(value, subField);
                    }
                }
            }
        } else if (cmd.compareTo("T12") == 0) {
            head = ExtDataUtil.extractSegment(value,"[1c]",4,1);
            if (head.length() > 0) {
                // the whole field is masked when any of its first three sub-fields is longer than 4
                String subField = ExtDataUtil.extractSegment(head, "[1f]", 1, 1);
                if (subField.length() > 4) {
                    value = maskAllButLast4(value, head);
                }
                // head itself never changes, so once one check masks it in value, the later calls
                // find nothing to replace.
                subField = ExtDataUtil.extractSegment(head, "[1f]", 2, 1);
                if (subField.length() > 4) {
                    value = maskAllButLast4(value, head);
                }
                subField = ExtDataUtil.extractSegment(head, "[1f]", 3, 1);
                if (subField.length() > 4) {
                    value = maskAllButLast4(value, head);
                }
            }
        } else {
            LogFilter filter = LogFilter.CMD_FILTER_MAP.get(cmd);
            if (filter != null) {
                value = filter.filter(cmd, "[1c]", value);
            }
        }
        return value;
    }
}
