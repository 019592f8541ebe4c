package com.pax.poslink.aidl;

import com.pax.posproto.aidl.poslink.callback.BaseCallback;

/**
 * The app's listener of one full-integration flow, handed to the flow's steps.
 */
public interface BaseAIDLCallback extends BaseCallback {
}
