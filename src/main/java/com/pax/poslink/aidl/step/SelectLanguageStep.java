/*
 * Handles a language-selection event by unpacking the event JSON into a pair. A compat callback is
 * given the first value, while any other callback is answered through the InputAccount singleton
 * with a default selection.
 */
package com.pax.poslink.aidl.step;

import com.pax.poslink.fullIntegration.InputAccount;
import com.pax.poslink.util.LogStaticWrapper;
import com.pax.posproto.aidl.poslink.callback.utils.JsonUnpackUtils;

import selection.DefaultLanguageSelection;

/**
 * Handles the select language event.
 */
public class SelectLanguageStep implements IOneStep<com.pax.poslink.fullIntegration.InputAccount.InputAccountCallback> {

    @Override
    public void handle(String content, com.pax.poslink.fullIntegration.InputAccount.InputAccountCallback inputAccountCallback) {
        LogStaticWrapper.getLog().v("onSelectLanguage");
        String[] pair = JsonUnpackUtils.unpackPair(content);
        if (inputAccountCallback instanceof com.pax.poslink.fullIntegration.InputAccount.InputAccountCallbackCompat) {
            ((com.pax.poslink.fullIntegration.InputAccount.InputAccountCallbackCompat) inputAccountCallback).onSelectLanguage(pair[0]);
        } else {
            // Plain callbacks have no onSelectLanguage hook, so the step answers for them here.
            com.pax.poslink.fullIntegration.InputAccount.getInstance().handleSelectLanguage(new DefaultLanguageSelection());
        }
    }
}
