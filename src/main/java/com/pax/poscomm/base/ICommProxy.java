package com.pax.poscomm.base;

import com.pax.poscomm.config.CommCfg;
import com.pax.poscomm.entity.CommRequest;
import com.pax.poscomm.entity.CommResponse;

/**
 * A link to the terminal: connect, write, read and disconnect return 0 or a count on success and
 * a negative code on failure.
 */
public interface ICommProxy {
    CommCfg getCommCfg();

    int connect();

    int write(CommRequest request);

    /**
     * Returns the number of bytes read, 0 when none came within the response's timeout.
     */
    int read(CommResponse response);

    void disconnect();

    void updateConfig(CommCfg commCfg);
}
