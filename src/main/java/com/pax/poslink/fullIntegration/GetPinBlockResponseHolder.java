package com.pax.poslink.fullIntegration;

import com.pax.poslink.base.BaseResponse;

/**
 * Makes the GetPINBlockResponse that a PIN block exchange is unpacked into.
 */
public final class GetPinBlockResponseHolder implements FullIntegrationBase.ResponseHolder {
    @Override
    public BaseResponse newResponse() {
        return new GetPINBlock.GetPINBlockResponse();
    }
}
