/*
 * Tracks PIN entry steps for a card authorization and relays them to the app's PIN callback. One
 * process-wide instance maps step names to handlers. ENTER_PIN records the step's value field as
 * the retry count, ADD_PIN_CHAR and CLEAR_PIN relay key feedback, and RNIB_TOUCH relays touch
 * events. handleInputPinStart installs the app's callbacks and registers for the ENTER_PIN result,
 * and a recorded count of "1" triggers the last-try warning. reset drops the callbacks and the
 * count.
 */
package com.pax.posproto.aidl.poslink.callback;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.authorizecard.AuthorizeCallback;
import com.pax.posproto.aidl.poslink.callback.authorizecard.AuthorizeCurrentStepCallback;
import com.pax.posproto.aidl.poslink.callback.authorizecard.step.EnterPinStep;
import com.pax.posproto.aidl.poslink.callback.getpinblock.EnterPinCallBack;
import com.pax.posproto.aidl.poslink.callback.getpinblock.EnterPinCallBackExpand;
import com.pax.posproto.aidl.poslink.callback.getpinblock.handler.HandleInputPinStart;
import com.pax.posproto.aidl.poslink.callback.getpinblock.step.AddedPinCharacterStep;
import com.pax.posproto.aidl.poslink.callback.getpinblock.step.ClearPinStep;
import com.pax.posproto.aidl.poslink.callback.getpinblock.step.TouchPinStep;
import com.pax.posproto.aidl.poslink.callback.step.CurrentStepCallback;
import com.pax.posproto.aidl.poslink.callback.step.StepHandler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PinCallbackManager extends RenvaNixCallbackHandler implements HandleInputPinStart {
    /**
     * Double-checked locking: the volatile field ensures other threads see the instance only after
     * it is fully set up, pinRetryCount included.
     */
    public static volatile PinCallbackManager instance;
    public AuthorizeCallback authorizeCallback;
    public EnterPinCallBack pinCallback;
    public String pinRetryCount;


    public static PinCallbackManager getInstance() {
        if(instance == null) {
            synchronized (PinCallbackManager.class) {
                if(instance == null) {
                    PinCallbackManager manager = new PinCallbackManager();
                    manager.pinRetryCount = "";
                    instance = manager;
                }
            }
        }

        return instance;
    }

    @Override
    public BaseCallback getCallbackProvider() {
        if(authorizeCallback ==null){
            // Fetched from the registered provider on first use and cached until reset.
            authorizeCallback = CallbackRegister.getProvider().getAuthorizeCallback();
        }

        return authorizeCallback;
    }

    public HashMap<String, StepHandler> createSteps() {
        return new HashMap<String, StepHandler>() {{
            this.put("ENTER_PIN", new EnterPinStep(new EnterPinStep.EnterPinStepCallback() {
                public void callback(String value) {
                    try {
                        // Stores the step's "value" field. JSON that fails to parse or lacks the
                        // field is ignored, and the previous count stays.
                        JSONObject jsonObject = new JSONObject(value);

                        pinRetryCount = jsonObject.getString("value");
                    } catch (JSONException e) {
                    }
                }
            }));
            // Both PIN key steps get the same relay, so whichever method the step calls reaches
            // pinCallback; nothing happens while pinCallback is null.
            this.put("ADD_PIN_CHAR", new AddedPinCharacterStep(new EnterPinCallBack() {
                public void onAddedPinCharacter() {
                    if(pinCallback !=null){
                        pinCallback.onAddedPinCharacter();
                    }
                }

                public void onClearPin() {
                    if(pinCallback !=null){
                        pinCallback.onClearPin();
                    }
                }
            }));
            this.put("CLEAR_PIN", new ClearPinStep(new EnterPinCallBack() {
                public void onAddedPinCharacter() {
                    if(pinCallback !=null){
                        pinCallback.onAddedPinCharacter();
                    }
                }

                public void onClearPin() {
                    if(pinCallback !=null){
                        pinCallback.onClearPin();
                    }
                }
            }));
            // Touch events reach only callbacks that also implement EnterPinCallBackExpand.
            this.put("RNIB_TOUCH", new TouchPinStep(new TouchPinStep.TouchPinCallback() {
                public void onTouched() {
                    if(pinCallback !=null && pinCallback instanceof EnterPinCallBackExpand){
                        ((EnterPinCallBackExpand)pinCallback).onTouchPINPad();
                    }
                }
            }));
        }};
    }

    @Override
    public void reset() {
        super.reset();
        authorizeCallback = null;
        pinCallback = null;
        pinRetryCount = "";
    }

    @Override
    public void handleInputPinStart(EnterPinCallBack pinCallback, final CurrentStepCallback stepCallback) {
        this.pinCallback = pinCallback;
        CommLog.v("handleInputPinStart");
        // The wrapper forwards both outcomes. A failure whose message contains LAST also reports
        // the last try when stepCallback supports it. registerCallback may deliver a cached result
        // at once.
        registerCallback("ENTER_PIN", new CurrentStepCallback() {
            @Override
            public void onFail(String error, String message) {
                stepCallback.onFail(error, message);

                if(message.contains("LAST")&&stepCallback instanceof AuthorizeCurrentStepCallback){
                    ((AuthorizeCurrentStepCallback)stepCallback).onLastPinTry();
                }
            }

            @Override
            public void onSuccess() {
                stepCallback.onSuccess();
            }
        });

        // If an earlier ENTER_PIN step recorded "1", for example from {"value":"1"}, the last-try
        // warning is given now. The count is then cleared so the warning is not given twice.
        if("1".equals(pinRetryCount) &&stepCallback instanceof AuthorizeCurrentStepCallback){
            ((AuthorizeCurrentStepCallback)stepCallback).onLastPinTry();
            pinRetryCount = "";
        }
    }
}
