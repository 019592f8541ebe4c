package com.pax.renvanix.network;

import app.check.ZipUtils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * Accepts a non-empty host name that the server's certificate names.
 */
public final class HostnameBlockingVerifier implements HostnameVerifier {

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        return !ZipUtils.isEmpty(hostname) && OkHostnameVerifier.INSTANCE.verify(hostname, session);
    }
}
