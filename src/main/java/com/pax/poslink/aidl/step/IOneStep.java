package com.pax.poslink.aidl.step;

import android.os.Handler;
import android.os.Looper;

import com.pax.poslink.aidl.BaseAIDLCallback;
import com.pax.poslink.fullIntegration.FullIntegrationBase;
import com.pax.poslink.util.LogStaticWrapper;
import com.pax.posproto.aidl.poslink.callback.step.StepHandler;
import com.pax.posproto.aidl.poslink.callback.utils.JsonUnpackUtils;

import callbacks.ResultDispatcher;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This interface is used to handle different types of event data
 *
 * @param <T> the type parameter
 */
public interface IOneStep<T extends com.pax.poslink.aidl.BaseAIDLCallback> extends StepHandler<T> {
    /**
     * content is the raw event JSON. callback is the caller's callback that the step reports to.
     */
    public void handle(String content, T callback);

    /**
     * The constant of current Input Account status
     */
    public static class Const {
        /**
         * Status processing current request
         */
        public static final String STATE_PROCESSING = "STATE_PROCESSING";

        /**
         * Current status asks customer to enter account information
         */
        public static final String STATE_INPUT_ACCOUNT = "INPUT_ACCOUNT";
        /**
         * Current status asks customer to select a language
         */
        public static final String STATE_CHOOSE_LANGUAGE = "CHOOSE_LANGUAGE";

        /**
         * The state that the application needs to judge, searching the card.
         */
        public static final String STATE_SEARCH_CARD = "CARD_INFO";

        /**
         * The Judging state that cardPLI asks customer to enter PIN touch area
         */
        public static final String STATE_TOUCH_PIN = "RNIB_TOUCH";

        /**
         * The state that warns the customer to remove the card
         */
        public static final String STATE_WARN_REMOVE_CARD = "WARN_REMOVE_CARD";

        /**
         * The state that cardPLI asks customer to enter PIN
         */
        public static final String STATE_ADD_PIN_CHAR = "ADD_PIN_CHAR";

        /**
         * The state that pin enter clear
         */
        public static final String STATE_CLEAR_PIN = "CLEAR_PIN";

        /**
         * The state that cardPLI asks customer to enter card expiry data
         */
        public static final String STATE_EXP_DATE = "EXP_DATE";

        /***
         * The state that cardPLI asks customer to enter Vcode
         */
        public static final String STATE_VCODE = "VCODE";
        /***
         * The state that cardPLI asks customer to enter ZIP code
         */
        public static final String STATE_ZIP_CODE = "ZIP_CODE";

        /**
         * The state that cardPLI asks customer can chose more than one EMV application
         */
        public static final String STATE_CHOOSE_EMV_APP = "CHOOSE_EMV_APP";

        /**
         * Answer request asks for current supported status list
         */
        public static final String STATE_FETCH_SUPPORT_STATES = "STATE_FETCH_SUPPORT_STATES";

        /**
         * The state is that input account/vcode/expData/ziip info format error.
         */
        public static final String STATE_INPUT_FORMAT_ERROR = "STATE_INPUT_FORMAT_ERROR";

        /**
         * The state is that input account pass the Luhn check Ok.
         */
        public static final String STATE_INPUT_LUHN_CHECK_OK = "STATE_INPUT_LUHN_CHECK_OK";

        /**
         * The state is that input account pass the Luhn check error.
         */
        public static final String STATE_INPUT_LUHN_CHECK_ERROR = "STATE_INPUT_LUHN_CHECK_ERROR";

        /**
         * The state that the PIN length changed.
         */
        public static final String STATE_PIN_LENGTH_CHANGE = "STATE_PIN_LENGTH_CHANGE";

        /***
         * The state that one security character is added
         */
        public static final String STATE_ADD_SECURITY_CHAR = "STATE_ADD_SECURITY_CHAR";

        /***
         * The state that one security character is deleted
         */
        public static final String STATE_DELETE_SECURITY_CHAR = "STATE_DELETE_SECURITY_CHAR";

        /**
         * Builds the state info from an event JSON. "state" and "can_send_back" are required, and
         * "support_area" is optional. If a required key is missing or any value is the wrong type,
         * the JSONException path returns state "" with canSendBack false. It never returns null.
         */
        public static CurrentStateInfo onEvent(String content,
                                               final HandlerRunnerContainer handler,
                                               Map<String, IOneStep> steps,
                                               final com.pax.poslink.aidl.BaseAIDLCallback flowCallback) {
            String currentState;
            boolean canSendBack;
            CurrentStateInfo currentStateInfo = null;
            try {
                JSONObject jsonObject = new JSONObject(content);
                currentState = jsonObject.getString("state");
                canSendBack = jsonObject.getBoolean("can_send_back");
                // opt() gives null only when the key is absent. An explicit JSON null is non-null
                // here, so getBoolean then throws and the fallback info is used.
                final Object supportAreaValue = jsonObject.opt("support_area");
                if (supportAreaValue != null) {
                    final boolean supportArea = jsonObject.getBoolean("support_area");
                    currentStateInfo = new CurrentStateInfo(currentState, canSendBack, supportArea);
                } else {
                    currentStateInfo = new CurrentStateInfo(currentState, canSendBack);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogStaticWrapper.getLog().exceptionLog(e);
                currentStateInfo = new CurrentStateInfo("", false);
            }
            return currentStateInfo;
        }

        /**
         * value[0] is taken as the error code and value[1] as the message. With a null callback
         * nothing is run.
         */
        public static void onEventFail(String content,
                                       final HandlerRunnerContainer handler,
                                       final com.pax.poslink.fullIntegration.FullIntegrationBase.CurrentStepCallback currentStepCallback) {
            String[] value = JsonUnpackUtils.unpackPair(content);
            String code = value[0];
            String message = value[1];
            if (currentStepCallback != null) {
                // Goes through the handler so the error reaches the callback on the looper thread
                // captured by init(), when there is one.
                final Runnable errorRunnable = new ResultDispatcher(currentStepCallback, code, message, 0);
                handler.run(errorRunnable);
            }
        }

        /**
         * With a null callback nothing is run. Otherwise the full event JSON is passed on for the
         * callback to consume.
         */
        public static void onEventForward(String content, final HandlerRunnerContainer handler,
                                          final com.pax.poslink.fullIntegration.FullIntegrationBase.CurrentStepCallback currentStepCallback) {
            LogStaticWrapper.getLog().v("currentStepCallback, onSuccess");
            if (currentStepCallback != null) {
                final Runnable runnable = new StateSuccessRunnable(content, currentStepCallback);
                handler.run(runnable);
            }
        }
    }

    /**
     * The CurrentStateInfo
     * 1) Current status
     * 2) Whether or not need customer to confirm current status back to switch status.
     */
    class CurrentStateInfo {
        public final String state;
        public final boolean canSendBack;
        /**
         * Stays false when the event carries no "support_area".
         */
        public boolean supportArea = false;

        public CurrentStateInfo(String state, boolean canSendBack) {
            this.state = state;
            this.canSendBack = canSendBack;
        }

        public CurrentStateInfo(String state, boolean canSendBack, boolean supportArea) {
            this.state = state;
            this.canSendBack = canSendBack;
            this.supportArea = supportArea;
        }

        public boolean canSendArea() {
            return supportArea;
        }

        public boolean canSendBack() {
            return canSendBack;
        }

        public String getState() {
            return state;
        }

        @Override
        public String toString() {
            return "state=" + state +
                    ", canSendBack=" + canSendBack;
        }
    }

    /**
     * The class of HandlerRunnerContainer init the Handler of current thread
     */
    class HandlerRunnerContainer {
        /**
         * Call init() on the thread whose looper should receive callbacks. Before init(),
         * hasLooper is false and run() executes inline.
         */
        public Handler handler;
        public boolean hasLooper;

        public void init() {
            // new Handler() with no arguments binds to the current thread's looper, so a Handler
            // is only created when one exists.
            hasLooper = Looper.myLooper() != null;
            handler = hasLooper ? new Handler() : null;
        }

        /**
         * With a looper the runnable is posted and runs later on that looper's thread. Without one
         * it runs synchronously on the caller's thread.
         */
        public void run(Runnable runnable) {
            if (hasLooper) {
                handler.post(runnable);
            } else {
                runnable.run();
            }
        }
    }
}
