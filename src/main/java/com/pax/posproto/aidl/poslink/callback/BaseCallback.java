package com.pax.posproto.aidl.poslink.callback;

/**
 * The app's listener of one flow, given to its steps.
 */
public interface BaseCallback {
}
