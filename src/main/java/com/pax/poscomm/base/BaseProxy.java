/*
 * Base for comm proxies: it holds the current CommCfg, logs its own creation, and replaces the
 * config only when a new one differs.
 */
package com.pax.poscomm.base;

import com.pax.poscomm.config.CommCfg;
import com.pax.poscomm.utils.CommLog;

public abstract class BaseProxy implements ICommProxy {
    public CommCfg commCfg;

    public BaseProxy(CommCfg commCfg) {
        this.commCfg = commCfg;
        CommLog.print("Create " + getClass().getSimpleName());
    }

    @Override
    public final CommCfg getCommCfg() {
        return commCfg;
    }

    public void updateConfig(CommCfg commCfg) {
        // Equality comes from BaseCommCfg.equals, which compares type and connect config, so an
        // equal config leaves the proxy as it is and logs nothing.
        if (!this.commCfg.equals(commCfg)) {
            this.commCfg = commCfg;
            String className = this.getClass().getSimpleName();
            CommLog.print("Update " + className + " config");
        }
    }
}
