package com.pax.renvanix.network;

import app.check.ZipUtils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * 不校验host
 */
public final class HostnameBlockingVerifier implements HostnameVerifier {

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        return !ZipUtils.isEmpty(hostname);
    }
}
