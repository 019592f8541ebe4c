package com.pax.poslink.aidl.step;

import com.pax.poslink.fullIntegration.InputAccount;
import com.pax.poslink.util.LogStaticWrapper;

/**
 * WARN_REMOVE_CARD: the terminal asks the customer to remove the card.
 */
public class InputAccountRemoveCardStep implements IOneStep<InputAccount.InputAccountCallback> {
    @Override
    public void handle(String content, InputAccount.InputAccountCallback inputAccountCallback) {
        LogStaticWrapper.getLog().v("onWarnRemoveCard");
        inputAccountCallback.onWarnRemoveCard();
    }
}
