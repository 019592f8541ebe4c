/*
 * Builds the four-entry step table for PIN-block entry. Three of the steps carry callbacks bound
 * to this map, which reach the GetPINBlock's listeners through the block field.
 */
package com.pax.poslink.fullIntegration;

import com.pax.posproto.aidl.poslink.callback.getpinblock.step.AddedPinCharacterStep;
import com.pax.posproto.aidl.poslink.callback.getpinblock.step.ClearPinStep;
import com.pax.poslink.aidl.step.GetPINBlockEnterPinStep;
import com.pax.posproto.aidl.poslink.callback.getpinblock.step.TouchPinStep;

import java.util.HashMap;

// Maps the terminal's PIN step names to their step handlers.
public final class GetPinBlockStepMap extends HashMap {
    public final GetPINBlock block;

    public GetPinBlockStepMap(GetPINBlock block) {
        this.block = block;
        // ENTER_PIN gets a step with no callback, so unlike the other three keys it never routes
        // through this map's GetPINBlock.
        put(
                "ENTER_PIN",
                new GetPINBlockEnterPinStep());
        put(
                "ADD_PIN_CHAR",
                new AddedPinCharacterStep(new GetPinBlockPinCallback(
                        this)));
        put(
                "CLEAR_PIN",
                new ClearPinStep(new GetPinBlockClearCallback(
                        this)));
        put(
                "RNIB_TOUCH",
                new TouchPinStep(new GetPinBlockTouchCallback(
                        this)));
    }

}
