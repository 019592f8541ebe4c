package com.pax.poslink.device.model;

/**
 * What the contactless reader reports for the card it detected: serial number, card type,
 * card id and the other bytes of the activation answer.
 */
public class CardResponse {
    public final byte[] serialInfo;
    public final byte cardType;
    public final byte cid;
    public final byte[] other;

    public CardResponse(byte[] serialInfo, byte cardType, byte cid, byte[] other) {
        this.serialInfo = serialInfo;
        this.cardType = cardType;
        this.cid = cid;
        this.other = other;
    }
}
