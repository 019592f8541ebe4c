/*
 * Builds the lookup table for PIN entry during card authorization. It holds four step names, each
 * bound to a step object, and each step's callback keeps a reference back to this map. Through
 * that reference the callbacks reach the card's PIN listener, so the map must be built from the
 * card whose listener should hear the events.
 */
package com.pax.poslink.fullIntegration;

import com.pax.posproto.aidl.poslink.callback.getpinblock.step.AddedPinCharacterStep;
import com.pax.posproto.aidl.poslink.callback.getpinblock.step.ClearPinStep;
import com.pax.poslink.aidl.step.EnterPinStep;
import com.pax.posproto.aidl.poslink.callback.getpinblock.step.TouchPinStep;

import java.util.HashMap;

// Maps the terminal's PIN step names to their step handlers.
public final class AuthorizeCardPinStepMap extends HashMap {
    /**
     * Every callback in the map reaches the listener through this field, and reads it when an
     * event arrives rather than when the map is built.
     */
    public final AuthorizeCard card;

    public AuthorizeCardPinStepMap(AuthorizeCard card) {
        this.card = card;
        // The four keys are distinct, so no put replaces an earlier entry.
        put(
                "ENTER_PIN",
                new EnterPinStep(new AuthorizeEnterPinCallback(
                        this)));
        put(
                "ADD_PIN_CHAR",
                new AddedPinCharacterStep(new AuthorizePinCallback(
                        this)));
        put(
                "CLEAR_PIN",
                new ClearPinStep(new AuthorizePinClearCallback(
                        this)));
        put(
                "RNIB_TOUCH",
                new TouchPinStep(new AuthorizeTouchPinCallback(
                        this)));
    }
}
