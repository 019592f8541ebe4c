// Stand-in for the terminal API's contactless detection result (a device): the activated card's
// serial number, type, card id and the rest of its answer (ATQA and SAK).
package com.pax.api.model;

public class PiccCardInfo {
    public byte[] SerialInfo;
    public byte CardType;
    public byte CID;
    public byte[] Other;
}
