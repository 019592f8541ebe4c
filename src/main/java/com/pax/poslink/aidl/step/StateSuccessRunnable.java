/*
 * Delivers a step-success event to a CurrentStepCallback, either posted through a handler or run
 * directly. A fat callback gets the plain onSuccess and then the event JSON with its state and
 * control keys stripped. Any other callback gets only onSuccess.
 */
package com.pax.poslink.aidl.step;

import com.pax.poslink.fullIntegration.FullIntegrationBase;

import org.json.JSONException;
import org.json.JSONObject;

public final class StateSuccessRunnable implements Runnable {
    public final String json;
    public final com.pax.poslink.fullIntegration.FullIntegrationBase.CurrentStepCallback callback;

    public StateSuccessRunnable(String content, com.pax.poslink.fullIntegration.FullIntegrationBase.CurrentStepCallback currentStepCallback) {
        this.callback = currentStepCallback;
        this.json = content;
    }

    @Override
    public final void run() {
        if (callback instanceof com.pax.poslink.fullIntegration.FullIntegrationBase.FatCurrentStepCallback) {
            JSONObject jsonObject ;
            try {
                jsonObject = new JSONObject(json);
                // Removes the keys that describe the state itself, so only step-specific fields
                // reach the fat callback.
                jsonObject.remove("state");
                jsonObject.remove("can_send_back");
                jsonObject.remove("receiver_id");
                jsonObject.remove("support_area");
                jsonObject.remove("version");
                jsonObject.remove("value");
                callback.onSuccess();
                ((com.pax.poslink.fullIntegration.FullIntegrationBase.FatCurrentStepCallback) callback).onSuccess(jsonObject);
            } catch (JSONException e) {
                // If the JSON is malformed, neither onSuccess is called, because parsing fails
                // before both.
                e.printStackTrace();
            }
        } else {
            callback.onSuccess();
        }
    }
}
