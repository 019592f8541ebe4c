package com.pax.posproto.aidl.poslink.callback.utils;

import com.pax.posproto.aidl.poslink.callback.inputaccount.InputAreaParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON of the answers sent back to a step: {"code": .., "value": ..}, and of an input area.
 */
public final class InputAreaUtils {
    private InputAreaUtils() {
    }

    /**
     * A code (0: the value is the answer, -3: the step is cancelled) and its value.
     */
    public static class Info {
        public final int code;
        public final Object value;

        public Info(int code, Object value) {
            this.code = code;
            this.value = value;
        }
    }

    public static class Argument extends Info {
        public Argument(int code, String value) {
            super(code, value);
        }
    }

    public static String toArea(Info info) {
        try {
            return new JSONObject().put("code", info.code).putOpt("value", info.value).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String toJson(Argument argument) {
        return toArea(argument);
    }

    public static String buildInputAreaJson(InputAreaParams params, String state) {
        try {
            return new JSONObject().put("state", state).put("x", params.offsetX).put("y", params.offsetY)
                    .put("width", params.width).put("height", params.height).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
