package com.pax.poslink.fullIntegration;

import com.pax.poslink.base.BaseResponse;

/**
 * Makes the InputAccountResponse of an input account exchange run without step callbacks.
 */
public final class InputAccountResultHolder implements FullIntegrationBase.ResponseHolder {
    @Override
    public BaseResponse newResponse() {
        return new InputAccount.InputAccountResponse();
    }
}
