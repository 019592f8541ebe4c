package com.pax.poslink.device;

import com.pax.poslink.device.model.CardResponse;
import com.pax.poslink.exceptions.PiccException;

public interface PiccDevice {

    byte[] readBlock(byte blockNo) throws PiccException;

    void powerOff() throws PiccException;

    byte[] readData(byte[] key, int sector) throws PiccException;

    void writeData(final byte sector, final byte[] data) throws PiccException;

    void configure(final byte index, final PiccReader.CmdExchangeParams exchangeParams) throws PiccException;

    CardResponse getCardInfo(byte type) throws PiccException;

    void reset() throws PiccException;

    void transmit(final byte cls, final byte ins, final byte[] data, final byte len) throws PiccException;

    void transmitWithData(final byte cls, final byte ins, final byte[] data, final byte[] outData) throws PiccException;
}
