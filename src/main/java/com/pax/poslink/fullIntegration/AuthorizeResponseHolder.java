package com.pax.poslink.fullIntegration;

import com.pax.poslink.base.BaseResponse;

/**
 * Makes the AuthorizeResponse that an authorize-card exchange is unpacked into.
 */
public final class AuthorizeResponseHolder implements FullIntegrationBase.ResponseHolder {
    @Override
    public BaseResponse newResponse() {
        return new AuthorizeCard.AuthorizeResponse();
    }
}
