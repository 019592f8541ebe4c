/*
 * Handles the PIN-block flow as a lazily created singleton built on the inherited step machinery.
 * handleInputPinStart stores the caller's PIN-entry callback and registers the step callback under
 * ENTER_PIN. The steps built by createSteps forward their PIN events to that stored callback,
 * reading it only when an event arrives. reset clears both callbacks after the inherited reset.
 */
package com.pax.posproto.aidl.poslink.callback;

import com.pax.posproto.aidl.poslink.callback.getpinblock.EnterPinCallBack;
import com.pax.posproto.aidl.poslink.callback.getpinblock.EnterPinCallBackExpand;
import com.pax.posproto.aidl.poslink.callback.getpinblock.GetPINBlockCallback;
import com.pax.posproto.aidl.poslink.callback.getpinblock.handler.HandleInputPinStart;
import com.pax.posproto.aidl.poslink.callback.getpinblock.step.AddedPinCharacterStep;
import com.pax.posproto.aidl.poslink.callback.getpinblock.step.ClearPinStep;
import com.pax.posproto.aidl.poslink.callback.getpinblock.step.GetPINBlockEnterPinStep;
import com.pax.posproto.aidl.poslink.callback.getpinblock.step.TouchPinStep;
import com.pax.posproto.aidl.poslink.callback.step.CurrentStepCallback;
import com.pax.posproto.aidl.poslink.callback.step.StepHandler;

import java.util.HashMap;

public class PinBlockCallbackManager extends RenvaNixCallbackHandler implements HandleInputPinStart {
    /**
     * Fetched lazily by getCallbackProvider and cached until reset.
     */
    public GetPINBlockCallback pinBlockCallback;


    /**
     * Set by handleInputPinStart; every PIN step listener reads it through getEnterPinCallback at
     * event time and drops the event while it is null.
     */
    public EnterPinCallBack enterPinCallback;
    /**
     * Volatile for the double-checked lock in getInstance.
     */
    public static volatile PinBlockCallbackManager instance;

    public static PinBlockCallbackManager getInstance() {
        if (instance == null) {
            synchronized (PinBlockCallbackManager.class) {
                if (instance == null) {
                    instance = new PinBlockCallbackManager();
                }
            }
        }
        return instance;
    }

    @Override
    public BaseCallback getCallbackProvider() {
        if (pinBlockCallback == null) {
            pinBlockCallback = CallbackRegister.getProvider().getPINBlockCallback();

        }
        return pinBlockCallback;
    }

    @Override
    public HashMap<String, StepHandler> createSteps() {
        return new HashMap<String, StepHandler>() {{
            put("ENTER_PIN", new GetPINBlockEnterPinStep());
            // ADD_PIN_CHAR and CLEAR_PIN get identical forwarding listeners, so either event
            // reaches enterPinCallback whichever step raises it.
            put("ADD_PIN_CHAR", new AddedPinCharacterStep(new EnterPinCallBack() {
                @Override
                public void onAddedPinCharacter() {
                    if (getEnterPinCallback() != null) {
                        getEnterPinCallback().onAddedPinCharacter();
                    }
                }

                @Override
                public void onClearPin() {
                    if (getEnterPinCallback() != null) {
                        getEnterPinCallback().onClearPin();
                    }
                }

            }));
            put("CLEAR_PIN", new ClearPinStep(new EnterPinCallBack() {
                @Override
                public void onAddedPinCharacter() {
                    if (getEnterPinCallback() != null) {
                        getEnterPinCallback().onAddedPinCharacter();
                    }
                }

                @Override
                public void onClearPin() {
                    if (getEnterPinCallback() != null) {
                        getEnterPinCallback().onClearPin();
                    }
                }

            }));
            // Touch events reach only an EnterPinCallBackExpand, which adds onTouchPINPad; a plain
            // EnterPinCallBack silently ignores them.
            put("RNIB_TOUCH", new TouchPinStep(new TouchPinStep.TouchPinCallback() {
                @Override
                public void onTouched() {
                    if (getEnterPinCallback() != null) {
                        if (getEnterPinCallback() instanceof EnterPinCallBackExpand) {
                            ((EnterPinCallBackExpand) getEnterPinCallback()).onTouchPINPad();

                        }

                    }
                }
            }));
        }};
    }


    @Override
    public void reset() {
        // Runs the inherited reset first, then drops the cached provider so the next
        // getCallbackProvider fetches a fresh one.
        super.reset();
        pinBlockCallback = null;
        enterPinCallback = null;
    }


    private EnterPinCallBack getEnterPinCallback() {
        return enterPinCallback;
    }


    @Override
    public void handleInputPinStart(EnterPinCallBack enterPinCallback, CurrentStepCallback callback) {
        this.enterPinCallback = enterPinCallback;
        registerCallback("ENTER_PIN", callback);
    }


}
