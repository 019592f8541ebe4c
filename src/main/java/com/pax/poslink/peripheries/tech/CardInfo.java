package com.pax.poslink.peripheries.tech;

/**
 * A detected contactless card and the technologies it offers, by number (9 is Mifare Ultralight).
 */
public class CardInfo {
    public final int[] techs;

    public CardInfo(int... techs) {
        this.techs = techs;
    }

    public boolean hasTech(int tech) {
        for (int t : techs) {
            if (t == tech) {
                return true;
            }
        }
        return false;
    }
}
