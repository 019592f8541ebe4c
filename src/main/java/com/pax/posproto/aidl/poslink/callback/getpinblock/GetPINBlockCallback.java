package com.pax.posproto.aidl.poslink.callback.getpinblock;

import com.pax.posproto.aidl.poslink.callback.BaseCallback;
import com.pax.posproto.aidl.poslink.callback.PinBlockCallbackManager;

/**
 * The app's listener of a PIN block request (A28).
 */
public interface GetPINBlockCallback extends BaseCallback {
    void onEnterPinStart(PinBlockCallbackManager manager);
}
