/*
 * Answers the start of an input account request. handleInputAccount lets the terminal read the
 * card, sending card events to the listener and the outcome to the step callback.
 * handleInputCardNum takes a typed card number for the masked PAN instead.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.handler;

import com.pax.posproto.aidl.poslink.callback.inputaccount.CardEventListener;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputCardNumCallback;
import com.pax.posproto.aidl.poslink.callback.step.CurrentStepCallback;

public interface HandleInputAccountStart {
    void handleInputAccount(CurrentStepCallback callback, CardEventListener cardEventListener);

    void handleInputCardNum(String maskedPANCode, InputCardNumCallback inputCardNumCallback);
}
