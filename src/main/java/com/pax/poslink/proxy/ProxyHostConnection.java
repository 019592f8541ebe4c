package com.pax.poslink.proxy;

/**
 * The proxy's link to the host that sends it commands.
 */
public interface ProxyHostConnection {
}
