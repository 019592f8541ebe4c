package com.pax.poslink.aidl.step;

import com.pax.poslink.fullIntegration.RemoveCard;
import com.pax.poslink.util.LogStaticWrapper;

/**
 * WARN_REMOVE_CARD of a remove-card request: the terminal asks the customer to remove the card.
 */
public class RemoveCardStep implements IOneStep<RemoveCard.RemoveCardCallback> {
    @Override
    public void handle(String content, RemoveCard.RemoveCardCallback removeCardCallback) {
        LogStaticWrapper.getLog().v("onWarnRemoveCard");
        removeCardCallback.onWarnRemoveCard();
    }
}
