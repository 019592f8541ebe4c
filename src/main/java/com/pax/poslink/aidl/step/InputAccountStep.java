/*
 * Handles the account-input step event, whose content is JSON. When it carries a non-empty "data"
 * member, that member is parsed as a second JSON object holding a card event. Otherwise the
 * callback hears that account input has begun.
 */
package com.pax.poslink.aidl.step;

import android.text.TextUtils;

import com.pax.poslink.fullIntegration.InputAccount;
import com.pax.poslink.util.LogStaticWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * INPUT_ACCOUNT: the terminal waits for the card. An event carrying "data" reports a card event
 * (its cardStatus, under code 104800) to the listener; otherwise account input starts.
 */
public class InputAccountStep implements IOneStep<InputAccount.InputAccountCallback> {
    public static final String SUCCESS_CODE = "104800";
    public final InputAccount.CardEventListener cardEventListener;

    public InputAccountStep(InputAccount.CardEventListener cardEventListener) {
        this.cardEventListener = cardEventListener;
    }

    @Override
    public void handle(String content, InputAccount.InputAccountCallback inputAccountCallback) {
        try {
            JSONObject event = new JSONObject(content);
            // optString gives "" for a missing member, so a missing "data" and an empty one both
            // take the else branch.
            if (!TextUtils.isEmpty(event.optString("data"))) {
                JSONObject data = new JSONObject(event.getString("data"));
                // A card event with any code other than 104800 is dropped, and neither listener is
                // called.
                if (SUCCESS_CODE.equals(data.getString("code"))) {
                    cardEventListener.onEvent(data.getJSONObject("data").getString("cardStatus"));
                }
            } else {
                LogStaticWrapper.getLog().v("onInputAccountStart");
                inputAccountCallback.onInputAccountStart();
            }
        } catch (JSONException e) {
            // Malformed JSON, or a missing code, inner data or cardStatus, is only logged, and no
            // listener hears of it.
            LogStaticWrapper.getLog().exceptionLog(e);
        }
    }
}
