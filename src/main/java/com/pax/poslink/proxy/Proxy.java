package com.pax.poslink.proxy;

/**
 * Passes commands between a host and the POS terminal; each command goes to the handler that takes it.
 */
public class Proxy {

    /** The replies that the proxy sends back to the host. */
    public interface RespondsMsg {
    }
}
