/*
 * Tells the app when a PIN character is added and when the PIN is cleared.
 */
package com.pax.posproto.aidl.poslink.callback.getpinblock;

public interface EnterPinCallBack {
    void onAddedPinCharacter();

    void onClearPin();
}
