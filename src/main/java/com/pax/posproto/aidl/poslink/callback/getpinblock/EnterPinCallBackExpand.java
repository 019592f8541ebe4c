package com.pax.posproto.aidl.poslink.callback.getpinblock;

/**
 * A PIN listener that is also told when the PIN pad is touched.
 */
public interface EnterPinCallBackExpand extends EnterPinCallBack {
    void onTouchPINPad();
}
