package com.pax.posproto.aidl.poslink.callback.authorizecard;

import com.pax.posproto.aidl.poslink.callback.BaseCallback;
import com.pax.posproto.aidl.poslink.callback.PinCallbackManager;

/**
 * The app's listener of an authorize card request (A40).
 */
public interface AuthorizeCallback extends BaseCallback {
    void onEnterPinStart(PinCallbackManager manager);
}
