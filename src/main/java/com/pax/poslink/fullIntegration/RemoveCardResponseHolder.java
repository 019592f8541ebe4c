package com.pax.poslink.fullIntegration;

import com.pax.poslink.base.BaseResponse;

/**
 * Makes the RemoveCardResponse that a remove-card exchange is unpacked into.
 */
public final class RemoveCardResponseHolder implements FullIntegrationBase.ResponseHolder {
    @Override
    public BaseResponse newResponse() {
        return new RemoveCard.RemoveCardResponse();
    }
}
