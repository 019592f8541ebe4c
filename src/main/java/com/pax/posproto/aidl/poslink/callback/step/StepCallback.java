package com.pax.posproto.aidl.poslink.callback.step;

import com.pax.poscomm.utils.CommLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A step listener that also reads the terminal's answer: onSuccess() first, then onResult with
 * the answer's JSON.
 */
public interface StepCallback extends CurrentStepCallback {
    void onResult(JSONObject jsonObject);

    @Override
    default void onSuccess(String data) {
        try {
            JSONObject json = new JSONObject(data);
            onSuccess();
            onResult(json);
        } catch (JSONException e) {
            CommLog.exceptionLog(e);
        }
    }
}
