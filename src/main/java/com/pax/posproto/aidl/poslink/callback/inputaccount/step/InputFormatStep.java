/*
 * Turns an input-format-error step into the fixed event string SECURITY_INPUT_FORMAT_ERROR for the
 * CardEventListener, without looking at the step's data.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.step;

import com.pax.posproto.aidl.poslink.callback.BaseCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.CardEventListener;
import com.pax.posproto.aidl.poslink.callback.step.StepHandler;

public class InputFormatStep implements StepHandler {
    public final CardEventListener cardEventListener;

    public InputFormatStep(CardEventListener cardEventListener) {
        this.cardEventListener = cardEventListener;
    }

    @Override
    public void handle(String data, BaseCallback baseCallback) {
        // A null listener makes the step a no-op.
        if (cardEventListener != null) {
            cardEventListener.onEvent("SECURITY_INPUT_FORMAT_ERROR");
        }
    }
}
