package com.pax.renvanix;

/**
 * Tables and helpers shared by the packers and unpackers of the classic frames.
 */
public final class RenvaNixCommon {
    /**
     * Tender type (as a number) and the command that carries a payment of that tender: 1 credit,
     * 2 debit, 3 check, 4, 5 and 9 the EBT kinds (food stamp, cash benefit, either), 6 gift,
     * 7 loyalty, 8 cash; 10 to 12 the other payment commands.
     */
    public static final String[][] TENDER_TYPE_CODE = {
            {"0", ""}, {"1", "T00"}, {"2", "T02"}, {"3", "T12"}, {"4", "T04"}, {"5", "T04"},
            {"6", "T06"}, {"7", "T08"}, {"8", "T10"}, {"9", "T04"}, {"10", "T14"}, {"11", "T16"},
            {"12", "T18"}};

    /**
     * Card brands by the code a reply carries: code n names entry n - 1, and 99 (any other brand)
     * names the last entry. The order is the brands' order in the report totals.
     */
    public static final String[] cardTypeNames = {"VISA", "MASTERCARD", "AMEX", "DINERS", "DISCOVER",
            "JCB", "ENROUTE", "EXTENDED", "VISAFLEET", "MASTERCARDFLEET", "FLEETONE", "FLEETWIDE", "FUELMAN",
            "GASCARD", "VOYAGER", "WRIGHTEXPRESS", "INTERAC", "CUP", "MAESTRO", "SINCLAIR", "OTHER"};

    /**
     * Transaction types by the two-digit code a frame carries; an empty entry is a code without a
     * name here.
     */
    public static final String[] paymentTypeNames = {"", "SALE", "RETURN", "AUTH", "POSTAUTH", "FORCED",
            "ADJUST", "WITHDRAWAL", "ACTIVATE", "ISSUE", "RELOAD", "CASHOUT", "DEACTIVATE", "REDEEM", "", "",
            "VOID", "VOID SALE", "VOID RETURN", "VOID AUTH", "VOID POSTAUTH", "VOID FORCED", "VOID WITHDRAWAL",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};

    private RenvaNixCommon() {
    }

    /** XOR of every char of the frame after STX, up to and with ETX. */
    public static char lrc(String data) {
        char lrc = 0;
        for (int i = 0; i < data.length(); i++) {
            lrc ^= data.charAt(i);
        }
        return lrc;
    }

    /** The two-digit code of a transaction type, or "" for a type without a name. */
    public static String getPayType(int transType) {
        if (transType <= 0 || transType >= paymentTypeNames.length || paymentTypeNames[transType].isEmpty()) {
            return "";
        }
        return String.format("%02d", transType);
    }

    /** The value of &lt;key&gt;value&lt;/key&gt; in ExtData, or "" when it is not there. */
    public static String readFromExt(String extData, String key) {
        if (extData == null) {
            return "";
        }
        String open = "<" + key + ">";
        int start = extData.indexOf(open);
        int end = start < 0 ? -1 : extData.indexOf("</" + key + ">", start);
        return end < 0 ? "" : extData.substring(start + open.length(), end);
    }
}
