package com.pax.renvanix.aidl;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A link to the payment app on the device: connect, one blocking exchange per request, disconnect.
 */
public interface IAIDLConnection {
    /**
     * What doCommunication returns instead of a reply when the exchange failed.
     */
    List<String> ERROR_MSGS = Collections.unmodifiableList(Arrays.asList(
            "ERROR: SERVICE CONNECT EXCEPTION", "ERROR:JSON ERROR"));

    /**
     * @return "SUCC", or the reason the link could not be made
     */
    String connect(int timeOut);

    void disconnect();

    /**
     * @return the reply to the request, or one of ERROR_MSGS
     */
    String doCommunication(String request);
}
