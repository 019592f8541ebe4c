package com.pax.poslink.aidl.util;

import com.pax.poslink.fullIntegration.InputAccount;
import com.pax.posproto.aidl.poslink.callback.utils.InputAreaUtils;

import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON of the answers the app sends back to a step, and of the secure input area.
 */
public final class RequestPacker {
    private RequestPacker() {
    }

    /**
     * A code (0: the value answers the step, -3: the step is cancelled) and its value.
     */
    public static class TransResult<T> extends InputAreaUtils.Info {
        public TransResult(int code, T value) {
            super(code, value);
        }
    }

    public static String packCodeValueJson(TransResult<?> result) {
        return InputAreaUtils.toArea(result);
    }

    public static String packInputAreaJson(int offsetX, int offsetY, int width, int height, String state) {
        InputAccount.InputAreaParams params = new InputAccount.InputAreaParams();
        params.offsetX = offsetX;
        params.offsetY = offsetY;
        params.width = width;
        params.height = height;
        return packInputAreaJson(params, state);
    }

    /**
     * The area's place and size, and its look where the app set one.
     */
    public static String packInputAreaJson(InputAccount.InputAreaParams params, String state) {
        try {
            return new JSONObject().put("state", state).put("x", params.offsetX).put("y", params.offsetY)
                    .put("width", params.width).put("height", params.height)
                    .putOpt("strokeColor", params.strokeColor).put("strokeWidth", params.strokeWidth)
                    .putOpt("leftImg", params.leftImg == null ? null : Base64.getEncoder().encodeToString(params.leftImg))
                    .put("imgWidth", params.imgWidth).put("imgHeight", params.imgHeight)
                    .put("cornerRadius", params.cornerRadius)
                    .put("paddingLeft", params.paddingLeft).put("paddingRight", params.paddingRight)
                    .put("paddingTop", params.paddingTop).put("paddingBottom", params.paddingBottom)
                    .putOpt("hint", params.hint).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
