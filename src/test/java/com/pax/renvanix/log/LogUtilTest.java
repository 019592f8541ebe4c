package com.pax.renvanix.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pax.renvanix.Log;

import org.junit.Test;

public class LogUtilTest {
    static final String FS = "\u001c";

    static String request(String cmd, String... values) {
        return "\u0002" + cmd + FS + "1.64" + FS + String.join(FS, values) + "\u0003";
    }

    static String response(String cmd, String... values) {
        return "\u00020" + FS + cmd + FS + "1.64" + FS + "000000" + FS + "OK" + FS + String.join(FS, values) + "\u0003";
    }

    static void assertMasked(String logged, String secret, String kept) {
        assertFalse(logged, logged.contains(secret));
        assertTrue(logged, logged.contains("***:" + secret.length()) && logged.contains(kept));
    }

    @Test
    public void masksCardDataOfEveryFilteredCommand() {
        assertEquals("Send Message =[02]T00[1c]1.64[1c]01[1c]1000[1c]************1111[1f]1225[03]",
                Log.convert2Hex(request("T00", "01", "1000", "4111111111111111\u001f1225"), 0));
        assertMasked(Log.convert2Hex(request("A18", "0", "QUJDREVGR0g=", "0", "res.zip", "0"), 0), "QUJDREVGR0g=", "[1c]res.zip[1c]");
        for (String cmd : new String[]{"P02", "A28", "A50", "A76", "A82", "A84"}) {
            assertMasked(Log.convert2Hex(request(cmd, "0123456789ABCDEF", "300"), 0), "0123456789ABCDEF", "[1c]1.64[1c]***:16[1c]300[03]");
        }
        assertMasked(Log.convert2Hex(response("A29", "PINBLOCK01234567", "KSN00000000001"), 1), "PINBLOCK01234567", "[1c]OK[1c]");
        assertMasked(Log.convert2Hex(response("A41", "A", "0", "0", "PINBLOCK01234567", "KSN0001", "9F2608AB", "", "1"), 1), "9F2608AB", "***:7");
        assertMasked(Log.convert2Hex(response("A47", "9F1A020840"), 1), "9F1A020840", "[1c]OK[1c]");
        assertMasked(Log.convert2Hex(response("A81", "ftpuser", "secret"), 1), "secret", "***:7");
        assertMasked(Log.convert2Hex(response("A85", "MAC12345", "KSN0001"), 1), "MAC12345", "***:7");
        assertMasked(Log.convert2Hex(response("A89", "FFFF9876543210E00001"), 1), "FFFF9876543210E00001", "[1c]OK[1c]");
        assertEquals("Receive Message =[02]0[1c]T15[1c]1.64[1c]000000[1c]OK[1c]01[1c]411111******1111[03]",
                Log.convert2Hex(response("T15", "01", "4111111111111111"), 1));
        // A P05 reply is masked with or without its ETX.
        String p05 = response("P05", "0123456789");
        assertEquals("Receive Message =[02]0[1c]P05[1c]1.64[1c]000000[1c]OK[1c]***",
                Log.convert2Hex(p05.substring(0, p05.length() - 1), 1));
    }

    @Test
    public void debugTurnsMaskingOffAndJsonUploadsAreMasked() {
        String a29 = response("A29", "PINBLOCK01234567", "KSN00000000001");
        LogFilter.Const.DEBUG = true;
        try {
            assertTrue(Log.convert2Hex(a29, 1).contains("PINBLOCK01234567"));
        } finally {
            LogFilter.Const.DEBUG = false;
        }
        String json = "{\"request\":[{\"command\":\"UploadResourceFile\",\"properties\":{\"data\":\"UEsDBBQ=\"}}]}";
        assertEquals("Send Message ={\"request\":[{\"command\":\"UploadResourceFile\",\"properties\":{\"data\":\"***:8\"}}]}",
                Log.convert2Hex(json, 0));
    }
}
