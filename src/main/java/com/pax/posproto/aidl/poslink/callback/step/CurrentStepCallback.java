package com.pax.posproto.aidl.poslink.callback.step;

/**
 * The app's listener of one step: the terminal's answer to what the app gave it, or its failure
 * with a code and message.
 */
public interface CurrentStepCallback {
    void onFail(String code, String message);

    void onSuccess();

    /**
     * The answer with the JSON the terminal sent; by default only onSuccess().
     */
    default void onSuccess(String data) {
        onSuccess();
    }
}
