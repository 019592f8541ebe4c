/*
 * Receives the card events of an input account step as codes.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount;

public interface CardEventListener {
    void onEvent(String eventCode);
}
