/*
 * Defines the contract for step handlers, which receive a step's raw string and a typed
 * BaseCallback, plus helpers the handlers share. MainThreadPoster decides whether notifications
 * run on the Android main thread or inline on the caller. StepStates holds the state name
 * constants, parses a step's JSON header into a StepResult, and routes success or code-and-message
 * results through a poster. A poster must be started to get main-thread delivery, and stopped to
 * drop any pending work.
 */
package com.pax.posproto.aidl.poslink.callback.step;

import android.os.Handler;
import android.os.Looper;

import callbacks.ResultDispatcher;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.BaseCallback;
import com.pax.posproto.aidl.poslink.callback.utils.JsonUnpackUtils;

import org.json.JSONException;
import org.json.JSONObject;

public interface StepHandler<T extends BaseCallback> {
    void handle(String result, T callback);

    /**
     * Between start and stop, post queues runnables on a Handler bound to the main looper; before
     * start or after stop they run synchronously on the calling thread.
     */
    class MainThreadPoster {
        public boolean started;
        public Handler handler;

        public void start() {
            started = true;
            handler = new Handler(Looper.getMainLooper());
        }

        public void stop() {
            if (handler != null) {
                // Removing with a null token clears every pending runnable and message, so work
                // posted before stop but not yet run is discarded.
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            started = false;
        }

        public void post(Runnable runnable) {
            if (started) {
                handler.post(runnable);
            } else {
                runnable.run();
            }
        }
    }

    class StepStates {
        public static final String FETCH_SUPPORT_STATES = "STATE_FETCH_SUPPORT_STATES";
        public static final String CARD_INFO = "CARD_INFO";

        // region 密码键盘
        public static final String PIN_LENGTH_CHANGE = "STATE_PIN_LENGTH_CHANGE";
        // endregion

        public static final String INPUT_ACCOUNT = "INPUT_ACCOUNT";
        public static final String EXP_DATE = "EXP_DATE";
        public static final String WARN_REMOVE_CARD = "WARN_REMOVE_CARD";
        public static final String ENTER_PIN = "ENTER_PIN";
        public static final String CHOOSE_EMV_APP = "CHOOSE_EMV_APP";
        public static final String CHOOSE_LANGUAGE = "CHOOSE_LANGUAGE";
        public static final String VCODE = "VCODE";
        public static final String ZIP_CODE = "ZIP_CODE";
        public static final String PROCESSING = "STATE_PROCESSING";

        // region InputAccount
        public static final String ADD_SECURITY_CHAR = "STATE_ADD_SECURITY_CHAR";
        public static final String DELETE_SECURITY_CHAR = "STATE_DELETE_SECURITY_CHAR";
        public static final String INPUT_LUHN_CHECK_OK = "STATE_INPUT_LUHN_CHECK_OK";
        public static final String INPUT_LUHN_CHECK_ERROR = "STATE_INPUT_LUHN_CHECK_ERROR";
        public static final String INPUT_FORMAT_ERROR = "STATE_INPUT_FORMAT_ERROR";
        // endregion

        // region GetPinBlock
        public static final String ADD_PIN_CHAR = "ADD_PIN_CHAR";
        public static final String CLEAR_PIN = "CLEAR_PIN";
        // endregion

        public static final String RNIB_TOUCH = "RNIB_TOUCH";

        /**
         * {
         * "state":"ZIP_CODE",
         * "can_send_back":true
         * }
         */
        public static StepResult parseState(String jsonStr) {
            // Example: {"state":"ZIP_CODE","can_send_back":true} gives state ZIP_CODE, canSendBack
            // true and supportArea false; adding "support_area":true sets supportArea true.
            try {
                JSONObject jo = new JSONObject(jsonStr);
                String state = jo.getString("state");
                boolean canSendBack = jo.getBoolean("can_send_back");
                // opt returns null for an absent key. A present value that is neither a boolean
                // nor the string true or false makes getBoolean throw, which falls into the catch.
                if (jo.opt("support_area") != null) {
                    boolean supportArea = jo.getBoolean("support_area");
                    return new StepResult(state, canSendBack, supportArea);
                } else {
                    return new StepResult(state, canSendBack);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                CommLog.exceptionLog(e);
                // A missing state or can_send_back, or invalid JSON, yields an empty state with
                // canSendBack false instead of propagating an exception.
                return new StepResult("", false);
            }
        }

        /**
         * Logs even when the callback is null, but posts onSuccess only when a callback is given;
         * whether it runs on the main thread depends on the poster being started.
         */
        public static void notifySuccess(String data, MainThreadPoster mainThreadPoster, CurrentStepCallback currentStepCallback) {
            CommLog.v("currentStepCallback, onSuccess");
            if (currentStepCallback != null) {
                mainThreadPoster.post(() -> currentStepCallback.onSuccess(data));
            }
        }

        public static void notifyCodeAndMessage(String data, MainThreadPoster mainThreadPoster, CurrentStepCallback currentStepCallback) {
            // The code is read from index 0 and the message from index 1, so unpackPair's result
            // needs at least two entries.
            String[] pair = JsonUnpackUtils.unpackPair(data);
            String code = pair[0];
            String message = pair[1];
            if (currentStepCallback != null) {
                // The ResultDispatcher receives the callback, code, message and 0, and is run
                // through the poster like any other Runnable.
                mainThreadPoster.post(new ResultDispatcher(currentStepCallback, code, message, 0));
            }
        }
    }

    class StepResult {
        public final String state;
        public final boolean canSendBack;
        /**
         * Not final: it stays false unless the three-argument constructor sets it.
         */
        public boolean supportArea;

        public StepResult(String state, boolean canSendBack) {
            this.state = state;
            this.canSendBack = canSendBack;
        }

        public StepResult(String state, boolean canSendBack, boolean supportArea) {
            this.state = state;
            this.canSendBack = canSendBack;
            this.supportArea = supportArea;
        }

        public boolean isSupportArea() {
            return supportArea;
        }

        public boolean isCanSendBack() {
            return canSendBack;
        }

        public String getState() {
            return state;
        }

        @Override
        public String toString() {
            // supportArea is left out of this text, so two results differing only in that flag
            // print the same.
            return "state=" + state + ", canSendBack=" + canSendBack;
        }
    }
}
