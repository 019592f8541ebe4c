/*
 * Runs the account-entry flow as a lazily created singleton on top of the step machinery inherited
 * from RenvaNixCallbackHandler. createSteps maps each state name to a step object. Each step's
 * listener reads this manager's stored callback only when an event arrives, so the handle* and
 * sendInputArea methods can store those callbacks after the map is built. Each handle* method
 * registers the caller's step callback under its state. Several of them also push the masked PAN
 * to the input area, but it is sent only when that state is already the top of the step stack.
 * reset clears each stored callback along with the inherited state.
 */
package com.pax.posproto.aidl.poslink.callback;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.inputaccount.CardEventListener;
import com.pax.posproto.aidl.poslink.callback.inputaccount.EnterSecurityCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputAccountCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputAreaParams;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputCardNumCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.ProcessingMessageUpdateCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleInputAccountStart;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleInputArea;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleInputCVV;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleInputExpiry;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleInputZip;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleProcessing;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleSelectEMVApp;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleSelectLanguage;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleWarnRemoveCard;
import com.pax.posproto.aidl.poslink.callback.inputaccount.step.AddedSecurityCharStep;
import com.pax.posproto.aidl.poslink.callback.inputaccount.step.DeletedSecurityCharStep;
import com.pax.posproto.aidl.poslink.callback.inputaccount.step.EnterCVVStep;
import com.pax.posproto.aidl.poslink.callback.inputaccount.step.EnterExpiryStep;
import com.pax.posproto.aidl.poslink.callback.inputaccount.step.EnterZipStep;
import com.pax.posproto.aidl.poslink.callback.inputaccount.step.InputAccountRemoveCardStep;
import com.pax.posproto.aidl.poslink.callback.inputaccount.step.InputAccountStep;
import com.pax.posproto.aidl.poslink.callback.inputaccount.step.InputFormatStep;
import com.pax.posproto.aidl.poslink.callback.inputaccount.step.LuhnCheckResultStep;
import com.pax.posproto.aidl.poslink.callback.inputaccount.step.ProcessingStep;
import com.pax.posproto.aidl.poslink.callback.inputaccount.step.SelectEMVAIDStep;
import com.pax.posproto.aidl.poslink.callback.inputaccount.step.SelectLanguageStep;
import com.pax.posproto.aidl.poslink.callback.step.CurrentStepCallback;
import com.pax.posproto.aidl.poslink.callback.step.StepCallback;
import com.pax.posproto.aidl.poslink.callback.step.StepHandler;
import com.pax.posproto.aidl.poslink.callback.utils.InputAreaUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * One instance answers every account-entry request; the public callback fields below are read by
 * the step listeners through private getters, so the listeners always see the current value.
 */
public class InputAccountCallbackManager extends RenvaNixCallbackHandler implements HandleInputAccountStart,
        HandleInputExpiry, HandleInputZip, HandleInputCVV,
        HandleSelectEMVApp, HandleProcessing,
        HandleWarnRemoveCard, HandleSelectLanguage, HandleInputArea {

    /**
     * Fetched lazily by getCallbackProvider and cached until reset.
     */
    public InputAccountCallback inputAccountCallback;
    /**
     * Set by handleInputCardNum; both Luhn-check steps forward their results to it.
     */
    public InputCardNumCallback inputCardNumCallback;

    /**
     * Set by sendInputArea and read by the add and delete security-character steps.
     */
    public EnterSecurityCallback enterSecurityCallback;
    /**
     * Set by handleProcessing and read by the STATE_PROCESSING step for title and message updates.
     */
    public ProcessingMessageUpdateCallback processingMessageUpdateCallback;
    /**
     * Set by handleInputAccount and shared by the INPUT_ACCOUNT and STATE_INPUT_FORMAT_ERROR
     * steps.
     */
    public CardEventListener cardEventListener;
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully constructed object
     * to other threads.
     */
    public static volatile InputAccountCallbackManager instance;

    public static InputAccountCallbackManager getInstance() {

        // The unsynchronized test skips the lock once an instance exists. The second test inside
        // the lock stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (InputAccountCallbackManager.class) {
                if (instance == null) {
                    instance = new InputAccountCallbackManager();

                }
            }
        }
        return instance;
    }


    /**
     * Returns false when no step is active, inputAreaController is null, or the top step does not support
     * an area. Otherwise it returns the result of sendAreaInput.
     */
    public boolean dispatchInputArea(InputAreaParams params) {
        if (stateStack.isEmpty()) {
            return false;
        }
        // Only the top of the stack is considered; steps beneath it never receive area input.
        StepHandler.StepResult topStep = stateStack.peek();
        if (inputAreaController == null || !topStep.isSupportArea()) {
            return false;
        }
        return inputAreaController.sendAreaInput(topStep.getState(), InputAreaUtils.buildInputAreaJson(params, topStep.getState()));
    }


    @Override
    public BaseCallback getCallbackProvider() {
        // A null cache, on first use or after reset, pulls a fresh callback from the registered
        // provider.
        if (inputAccountCallback == null) {
            inputAccountCallback = CallbackRegister.getProvider().getInputAccountCallback();

        }
        return inputAccountCallback;
    }

    @Override
    public HashMap<String, StepHandler> createSteps() {
        // The anonymous HashMap subclass fills itself in an instance initializer, so every call
        // builds a new map with new step objects. The keys are the same state names the handle*
        // methods register under.
        return new HashMap<String, StepHandler>() {{
            // The event is forwarded through the getter at event time, so a listener passed to
            // handleInputAccount later is still used. While the field is null, card events are
            // dropped.
            put("INPUT_ACCOUNT", new InputAccountStep(new CardEventListener() {
                @Override
                public void onEvent(String eventCode) {
                    if (getCardEventListener() != null) {
                        getCardEventListener().onEvent(eventCode);
                    }
                }
            }));
            put("EXP_DATE", new EnterExpiryStep());
            put("ZIP_CODE", new EnterZipStep());
            put("VCODE", new EnterCVVStep());
            put("CHOOSE_EMV_APP", new SelectEMVAIDStep());
            put("WARN_REMOVE_CARD", new InputAccountRemoveCardStep());
            // Same late lookup: processing updates go to whatever callback handleProcessing stored
            // last, and are dropped while none is set.
            put("STATE_PROCESSING", new ProcessingStep(new ProcessingMessageUpdateCallback() {
                @Override
                public void onUpdate(String title, String message) {
                    if (getProcessingMessageUpdateCallback() != null) {
                        getProcessingMessageUpdateCallback().onUpdate(title, message);
                    }
                }
            }));
            put("CHOOSE_LANGUAGE", new SelectLanguageStep());
            // Only additions are forwarded; the empty delete method means this step can never
            // report a deletion.
            put("STATE_ADD_SECURITY_CHAR", new AddedSecurityCharStep(new EnterSecurityCallback(){
                @Override
                public void onDeletedSecurityCharacter() {

                }
                @Override
                public void onAddedSecurityCharacter() {
                    if (getEnterSecurityCallback() != null){
                        getEnterSecurityCallback().onAddedSecurityCharacter();
                    }
                }
            }));


            // Mirror of the add step: only deletions are forwarded to the stored security
            // callback.
            put("STATE_DELETE_SECURITY_CHAR", new DeletedSecurityCharStep(new EnterSecurityCallback(){
                @Override
                public void onAddedSecurityCharacter() {

                }
                @Override
                public void onDeletedSecurityCharacter() {
                    if (getEnterSecurityCallback() != null){
                        getEnterSecurityCallback().onDeletedSecurityCharacter();
                    }
                }
            }));

            // Shares cardEventListener with INPUT_ACCOUNT, so format errors arrive at the consumer
            // as card events.
            put("STATE_INPUT_FORMAT_ERROR", new InputFormatStep(new CardEventListener(){
                @Override
                public void onEvent(String eventCode) {
                    if (getCardEventListener() != null){
                        getCardEventListener().onEvent(eventCode);
                    }
                }
            }));

            // Both Luhn states use the same step class and an identical listener. Only
            // onLuhnCheckResults is logged and forwarded. onFail and onSuccess are empty here
            // because card-number success and failure arrive through the INPUT_ACCOUNT wrapper in
            // handleInputCardNum.
            put("STATE_INPUT_LUHN_CHECK_OK", new LuhnCheckResultStep(new InputCardNumCallback() {
                @Override
                public void onFail(String errorCode, String errorMessage) {

                }

                @Override
                public void onSuccess(String pan) {

                }

                @Override
                public void onLuhnCheckResults(String luhnResult) {
                    CommLog.v("onLuhnCheckResults:"+luhnResult);
                    if (getInputCardNumCallback() != null){
                        getInputCardNumCallback().onLuhnCheckResults(luhnResult);
                    }
                }
            }));

            // Forwards exactly like the OK state, so a consumer can tell success from error only
            // by the luhnResult text, not by which state fired.
            put("STATE_INPUT_LUHN_CHECK_ERROR", new LuhnCheckResultStep(new InputCardNumCallback() {
                @Override
                public void onFail(String errorCode, String errorMessage) {

                }

                @Override
                public void onSuccess(String pan) {

                }

                @Override
                public void onLuhnCheckResults(String luhnResult) {
                    CommLog.v("onLuhnCheckResults:"+luhnResult);
                    if (getInputCardNumCallback() != null){
                        getInputCardNumCallback().onLuhnCheckResults(luhnResult);
                    }
                }
            }));
        }};

    }

    @Override
    public void reset() {
        // super.reset runs first to clear the inherited step state. Dropping the cached provider
        // callback makes the next getCallbackProvider fetch again. Clearing the listener fields
        // makes the null checks in the step listeners drop any events that arrive after the reset.
        super.reset();
        inputAccountCallback = null;
        inputCardNumCallback = null;
        cardEventListener = null;
        enterSecurityCallback = null;
        processingMessageUpdateCallback = null;

    }


    private EnterSecurityCallback getEnterSecurityCallback(){
        return enterSecurityCallback;
    }

    private ProcessingMessageUpdateCallback getProcessingMessageUpdateCallback() {
        return processingMessageUpdateCallback;
    }

    private InputCardNumCallback getInputCardNumCallback() {
        return inputCardNumCallback;
    }

    private CardEventListener getCardEventListener() {
        return cardEventListener;
    }


    /**
     * Sends the area json only when the given state is the current top step.
     */
    public final void notifyInputArea(String area, String state) {
        // The state must be non-null because equals is called on it. A state that is not on top is
        // ignored, so a handle* call made before its step is on top sends nothing to the area.
        if (!stateStack.isEmpty() && state.equals(stateStack.peek().getState())) {
            inputAreaController.sendAreaUpdate(state, area);
        }
    }


    @Override
    public void handleInputAccount(CurrentStepCallback callback, CardEventListener cardEventListener) {
        // Stored before registering so that card events raised by the INPUT_ACCOUNT step can find
        // it.
        this.cardEventListener = cardEventListener;
        CommLog.v("handleInputAccount");
        registerCallback("INPUT_ACCOUNT", callback);
    }


    @Override
    public void handleInputCVV(String maskedPANCode, CurrentStepCallback callback) {
        CommLog.v("handleInputCVV");
        registerCallback("VCODE", callback);
        // For example, maskedPANCode "****1234" becomes argument 0 of the json sent to the VCODE
        // area, but only when VCODE is the top step.
        notifyInputArea(InputAreaUtils.toJson(new InputAreaUtils.Argument(0, maskedPANCode)), "VCODE");
    }

    @Override
    public void handleInputCardNum(String maskedPANCode, final InputCardNumCallback inputCardNumCallback) {
        CommLog.v("handleInputCardNum");
        this.inputCardNumCallback = inputCardNumCallback;
        // Adapts the card-number callback to a StepCallback. The value2 field of a result json
        // becomes the PAN passed to onSuccess, and a missing value2 yields optString's default
        // instead of an exception. Failures pass straight through, and the bare onSuccess is
        // ignored.
        registerCallback("INPUT_ACCOUNT",new StepCallback(){

            @Override
            public void onResult(JSONObject jsonObject) {

                // This uses the captured parameter, not the field, so reset clearing the field
                // does not stop this wrapper from reporting.
                inputCardNumCallback.onSuccess( jsonObject.optString("value2"));
            }

            @Override
            public void onFail(String errorCode, String errorMessage) {

                inputCardNumCallback.onFail(errorCode,errorMessage);
            }

            @Override
            public void onSuccess() {

            }
        });
        notifyInputArea(InputAreaUtils.toJson(new InputAreaUtils.Argument(0, maskedPANCode)), "INPUT_ACCOUNT");
    }

    @Override
    public void handleInputExpiry(String maskedPANCode, CurrentStepCallback callback) {
        CommLog.v("handleInputExpiry");

        registerCallback("EXP_DATE", callback);
        notifyInputArea(InputAreaUtils.toJson(new InputAreaUtils.Argument(0, maskedPANCode)), "EXP_DATE");
    }

    @Override
    public void handleInputZip(String maskedPANCode, CurrentStepCallback callback) {
        CommLog.v("handleInputZip");

        registerCallback("ZIP_CODE", callback);
        notifyInputArea(InputAreaUtils.toJson(new InputAreaUtils.Argument(0, maskedPANCode)), "ZIP_CODE");
    }


    @Override
    public void handleProcessing(ProcessingMessageUpdateCallback processingMessageUpdateCallback, CurrentStepCallback callback) {
        this.processingMessageUpdateCallback = processingMessageUpdateCallback;
        CommLog.v("handleProcessing");
        // Like handleWarnRemoveCard, this sends no input-area json; it only registers the
        // callback.
        registerCallback("STATE_PROCESSING", callback);
    }

    @Override
    public void handleSelectEMVApp(String maskedPAN, CurrentStepCallback callback) {
        CommLog.v("handleSelectEMVAID");
        registerCallback("CHOOSE_EMV_APP", callback);
        notifyInputArea(InputAreaUtils.toJson(new InputAreaUtils.Argument(0, maskedPAN)), "CHOOSE_EMV_APP");
    }

    @Override
    public void handleSelectLanguage(CurrentStepCallback callback) {
        CommLog.v("handleSelectLanguage");
        registerCallback("CHOOSE_LANGUAGE", callback);
        notifyInputArea(InputAreaUtils.toJson(new InputAreaUtils.Argument(0, "")), "CHOOSE_LANGUAGE");
    }

    @Override
    public void handleWarnRemoveCard(CurrentStepCallback callback) {
        CommLog.v("handleWarnRemoveCard");
        registerCallback("WARN_REMOVE_CARD", callback);
    }


    @Override
    public boolean hideInputArea() {
        if (stateStack.isEmpty()) {
            return false;
        }
        StepHandler.StepResult topStep = stateStack.peek();
        // Hiding also needs inputAreaController.getVersion() > 0. The state sent is the top step's own, so
        // notifyInputArea always passes it on and true is accurate.
        if (inputAreaController == null || !topStep.isSupportArea() || inputAreaController.getVersion() <= 0) {
            return false;
        }
        // For example, with a controller version of 1 and a top step VCODE that supports areas,
        // argument 0 "HIDE_FLOATVIEW" goes to the VCODE area and true is returned.
        notifyInputArea(InputAreaUtils.toJson(new InputAreaUtils.Argument(0, "HIDE_FLOATVIEW")), topStep.getState());
        return true;
    }

    @Override
    public boolean sendInputArea(InputAreaParams params, EnterSecurityCallback securityCallback) {
        // Stored even when dispatchInputArea returns false, so security-character events still
        // reach this callback.
        this.enterSecurityCallback = securityCallback;
        return dispatchInputArea(params);
    }

    @Override
    public boolean resumeInputArea() {
        if (stateStack.isEmpty()) {
            return false;
        }
        StepHandler.StepResult topStep = stateStack.peek();
        // Same guard as hideInputArea; dispatchInputArea, by contrast, does not require a version
        // above zero.
        if (inputAreaController == null || !topStep.isSupportArea() || inputAreaController.getVersion() <= 0) {
            return false;
        }
        notifyInputArea(InputAreaUtils.toJson(new InputAreaUtils.Argument(0, "RESUME_FLOATVIEW")), topStep.getState());
        return true;
    }

    @Override
    public boolean isSupportSkipInputCVV() {
        // This is the same condition skipInputCVV checks before sending its bypass marker.
        return inputAreaController != null && inputAreaController.getVersion() > 0;
    }

    @Override
    public boolean skipInputCVV(CurrentStepCallback callback) {
        CommLog.v("skipInputCVV");
        // Registered before the support check, so the callback stays registered under VCODE even
        // when false is returned.
        registerCallback("VCODE", callback);
        if (inputAreaController != null && inputAreaController.getVersion() > 0) {
            // The BY_PASS marker reaches the area only if VCODE is currently the top step, yet
            // true is returned either way.
            notifyInputArea(InputAreaUtils.toJson(new InputAreaUtils.Argument(0, "BY_PASS")), "VCODE");
        } else {
            return false;
        }
        return true;
    }


}
