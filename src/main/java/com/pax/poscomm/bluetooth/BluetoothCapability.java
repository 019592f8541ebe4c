package com.pax.poscomm.bluetooth;

/**
 * Marks a Bluetooth link.
 */
public interface BluetoothCapability {
}
