/*
 * Receives each new title and message shown while the terminal is processing.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount;

public interface ProcessingMessageUpdateCallback {
    void onUpdate(String title, String message);
}
