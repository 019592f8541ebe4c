package com.pax.poscomm.aidl;

/**
 * Marks a link to the payment app on the terminal itself.
 */
public interface AidlCapability {
}
