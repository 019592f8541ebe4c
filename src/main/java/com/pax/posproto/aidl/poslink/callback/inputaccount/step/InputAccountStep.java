/*
 * Handles the input-account step, whose JSON payload either carries a nested card event or signals
 * that account input should begin. A non-empty "data" string is parsed as its own JSON object, and
 * when its code equals SUCCESS_CODE the inner data.cardStatus is passed to the CardEventListener.
 * With "data" missing or empty, the InputAccountCallback receives onInputAccountStart with the
 * InputAccountCallbackManager singleton. Malformed JSON at any level is logged and otherwise
 * swallowed.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.step;

import android.text.TextUtils;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.InputAccountCallbackManager;
import com.pax.posproto.aidl.poslink.callback.inputaccount.CardEventListener;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputAccountCallback;
import com.pax.posproto.aidl.poslink.callback.step.StepHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class InputAccountStep implements StepHandler<InputAccountCallback> {

    public static final String SUCCESS_CODE = "104800";

    public final CardEventListener cardEventListener;

    public InputAccountStep(CardEventListener cardEventListener) {
        this.cardEventListener = cardEventListener;
    }

    @Override
    public void handle(String data, InputAccountCallback inputAccountCallback) {
        try {
            JSONObject response = new JSONObject(data);
            if (response.has("data") && !TextUtils.isEmpty(response.optString("data"))) {
                JSONObject dataJson = new JSONObject(response.getString("data"));
                CommLog.v(dataJson.toString());
                // Any other code is dropped without notifying anyone; a missing code, nested data
                // or cardStatus throws JSONException into the catch.
                if (SUCCESS_CODE.equals(dataJson.getString("code"))) {
                    String cardStatus = dataJson.getJSONObject("data").getString("cardStatus");
                    cardEventListener.onEvent(cardStatus);
                }
            } else {
                CommLog.v("onInputAccountStart");
                inputAccountCallback.onInputAccountStart(InputAccountCallbackManager.getInstance());
            }
        } catch (JSONException e) {
            CommLog.exceptionLog(e);
            CommLog.v("Error Json:" + data);
        }
    }
}
