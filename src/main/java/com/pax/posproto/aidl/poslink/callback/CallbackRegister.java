/*
 * Holds one app-wide Provider in a static field; each call to setProvider replaces the previous
 * one, and getProvider returns null until one is set.
 */
package com.pax.posproto.aidl.poslink.callback;

import com.pax.posproto.aidl.poslink.callback.authorizecard.AuthorizeCallback;
import com.pax.posproto.aidl.poslink.callback.getpinblock.GetPINBlockCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputAccountCallback;

/**
 * Where the app registers the listeners that the callback managers hand the terminal's steps to.
 */
public final class CallbackRegister {
    /**
     * Volatile, so a provider set on one thread is seen by callback code that reads it on another.
     */
    private static volatile Provider provider;

    private CallbackRegister() {
    }

    public interface Provider {
        GetPINBlockCallback getPINBlockCallback();

        AuthorizeCallback getAuthorizeCallback();

        InputAccountCallback getInputAccountCallback();
    }

    public static void setProvider(Provider callbackProvider) {
        provider = callbackProvider;
    }

    public static Provider getProvider() {
        return provider;
    }
}
