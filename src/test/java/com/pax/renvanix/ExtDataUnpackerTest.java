/*
 * Tests ExtDataUnpacker.unpackPayment against hand-built sale replies. sale() assembles a
 * thirteen-field reply. Its account group puts the card type in the seventh unit-separated slot,
 * after six empty ones. Its trace group carries trace number 7, ECR reference E1 and a
 * fourteen-digit timestamp. Each test checks the return code and the PaymentResponse fields that
 * the unpack fills.
 */
package com.pax.renvanix;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class ExtDataUnpackerTest {
    private static final String US = "\u001f";

    private static String[] sale(String cardType, String additional) {
        return new String[]{"T01", "1.64", "000000", "APPROVED", "OK", "01", "1000", "1111" + US + US + US + US + US
                + US + cardType, "7" + US + "E1" + US + "20240102030405", "", "", "", additional};
    }

    /** The additional data: groups by @ExtDataName, ADDLRSPDATA items, TIC, the signature file name. */
    @Test
    public void additionalDataFillsGroupsAndSignatureName() {
        PaymentResponse response = new PaymentResponse();
        String additional = String.join(US, "TABLE=5", "ADDLRSPDATA=A\u001eB", "TIC=9", "SIGNDATA=1,2", "FOO=x=y");

        assertEquals(0, new ExtDataUnpacker().unpackPayment(1, sale("", additional), response, 1));

        // The signature file name is built from the trace group: timestamp 20240102030405, an
        // underscore, then trace number 7 padded to four digits, giving 20240102030405_0007.
        assertEquals(Arrays.asList("5", "A", "B", "9", "20240102030405_0007", "1,2"), Arrays.asList(
                response.Restaurant.TableNumber, response.AddlRspData.ACI, response.AddlRspData.TransID,
                response.TransactionIntegrityClass, response.SigFileName, response.SignData));
        // ExtData starts with ECRRefNum from the trace group, then the additional items in order:
        // TABLE renamed TableNum, SIGNDATA, and the unknown FOO kept as is. ADDLRSPDATA and TIC do
        // not appear here.
        assertEquals("<ECRRefNum>E1</ECRRefNum><TableNum>5</TableNum><SIGNDATA>1,2</SIGNDATA><FOO>x=y</FOO>",
                response.ExtData);
    }

    /** Card types 1 to 20 and 99 are named; any other code, 0 too, fails the unpack. */
    @Test
    public void cardTypeCodes() {
        PaymentResponse response = new PaymentResponse();
        assertEquals(0, new ExtDataUnpacker().unpackPayment(1, sale("99", ""), response, 1));
        assertEquals("OTHER", response.CardType);
        // A zero card type makes unpackPayment return -1.
        assertEquals(-1, new ExtDataUnpacker().unpackPayment(1, sale("0", ""), new PaymentResponse(), 1));
    }
}
