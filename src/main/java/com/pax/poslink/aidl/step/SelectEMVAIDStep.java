/*
 * Handles the EMV application choice. The names in the event content are unpacked into a new list,
 * which is passed to the callback for the app to pick from.
 */
package com.pax.poslink.aidl.step;

import com.pax.poslink.fullIntegration.InputAccount;
import com.pax.poslink.util.LogStaticWrapper;
import com.pax.posproto.aidl.poslink.callback.utils.JsonUnpackUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * CHOOSE_EMV_APP: the card holds several applications, listed under "list", to choose from.
 */
public class SelectEMVAIDStep implements IOneStep<InputAccount.InputAccountCallback> {
    @Override
    public void handle(String content, InputAccount.InputAccountCallback inputAccountCallback) {
        LogStaticWrapper.getLog().v("onSelectEMVApp");
        List<String> emvApps = new ArrayList<>();
        // The list is filled by this call, not taken from a return value.
        JsonUnpackUtils.unpackList(content, emvApps);
        inputAccountCallback.onSelectEMVApp(emvApps);
    }
}
