/*
 * Base for links that do their own work: the configuration is passed to BaseProxy, and getCommImpl
 * returns this object, so it is never null.
 */
package com.pax.poscomm.base.connection;

import com.pax.poscomm.base.BaseProxy;
import com.pax.poscomm.base.proxy.CommProxy;
import com.pax.poscomm.config.CommCfg;

/**
 * A link that does its own work.
 */
public abstract class ConnectionBase extends BaseProxy implements CommProxy {

    public ConnectionBase(CommCfg commCfg) {
        super(commCfg);
    }

    @Override
    public Object getCommImpl() {
        return this;
    }
}
