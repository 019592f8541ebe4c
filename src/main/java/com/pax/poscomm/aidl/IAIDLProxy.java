/*
 * Marker type joining AIDL capability with the common comm proxy contract.
 */
package com.pax.poscomm.aidl;

import androidx.annotation.Keep;

import com.pax.poscomm.base.proxy.CommProxy;

@Keep
public interface IAIDLProxy extends AidlCapability, CommProxy {

}
