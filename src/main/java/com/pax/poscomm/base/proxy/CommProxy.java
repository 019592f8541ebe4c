package com.pax.poscomm.base.proxy;

import com.pax.poscomm.base.ICommProxy;

/**
 * A link together with the object that does its work; a null one means this machine cannot use
 * the link (CommProxyHandler then answers -10).
 */
public interface CommProxy extends ICommProxy {
    Object getCommImpl();
}
