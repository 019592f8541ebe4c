/*
 * Contract for a contactless card reader: open and configure it, read card info, authenticate with
 * a key and card UID, read, write or operate on numbered blocks, exchange raw commands, and power
 * it off. Every operation reports failure by throwing PiccException.
 */
package com.pax.poslink.device;

import com.pax.poslink.device.model.CardResponse;
import com.pax.poslink.exceptions.PiccException;

public interface PiccDevice {

    byte[] readBlock(byte blockNo) throws PiccException;

    void powerOff() throws PiccException;

    byte[] cmdExchange(byte[] command, int size) throws PiccException;

    void writeBlock(final byte blockIndex, final byte[] data) throws PiccException;

    void configure(final byte needReset, final PiccReader.CmdExchangeParams exchangeParams) throws PiccException;

    CardResponse getCardInfo(byte type) throws PiccException;

    void open() throws PiccException;

    void operate(final byte operation, final byte blockIndex, final byte[] value, final byte updateBlockIndex) throws PiccException;

    void authenticate(final byte keyType, final byte blockIndex, final byte[] key, final byte[] uid) throws PiccException;
}
