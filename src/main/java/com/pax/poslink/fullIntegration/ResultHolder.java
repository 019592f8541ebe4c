package com.pax.poslink.fullIntegration;

import com.pax.poslink.base.BaseResponse;

/**
 * Makes the InputAccountResponse that an input account exchange is unpacked into.
 */
public final class ResultHolder implements FullIntegrationBase.ResponseHolder {
    @Override
    public BaseResponse newResponse() {
        return new InputAccount.InputAccountResponse();
    }
}
