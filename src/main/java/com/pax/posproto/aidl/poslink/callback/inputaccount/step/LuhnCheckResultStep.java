/*
 * Parses the step payload as a JSON object and passes its "state" value to
 * InputCardNumCallback.onLuhnCheckResults.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.step;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.BaseCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputCardNumCallback;
import com.pax.posproto.aidl.poslink.callback.step.StepHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class LuhnCheckResultStep implements StepHandler {

    public final InputCardNumCallback callback;

    public LuhnCheckResultStep(InputCardNumCallback callback) {
        this.callback = callback;
    }

    @Override
    public void handle(String data, BaseCallback baseCallback) {
        try {
            // optString yields an empty string when "state" is absent, so the callback still
            // fires. Parsing runs before the null check, so invalid JSON is logged even when no
            // callback is set.
            String state = new JSONObject(data).optString("state");
            if (callback != null) {
                callback.onLuhnCheckResults(state);
            }
        } catch (JSONException e) {
            CommLog.exceptionLog(e);
            CommLog.v("Error Json:" + data);
        }
    }
}
