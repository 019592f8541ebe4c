/*
 * Tests ManageUnpacker.unpackManageResponse for the signature reply (code 9) and the init reply
 * (code 1). The last two arguments are a base path and a signature folder. A non-empty folder
 * takes the .sig file directly, and an empty one falls back to img/receipt/ under the base path.
 * The init test checks which additional-data keys become response fields and which are copied,
 * renamed or not, into ExtData.
 */
package com.pax.renvanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ManageUnpackerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** E4: a signature reply (A09) fills the response and saves the signature to a .sig file. */
    @Test
    public void signatureReplyIsSavedToAFile() throws Exception {
        File sigFolder = folder.newFolder("sig");
        // The seventh field holds the signature points as x,y pairs joined by ^, and the saved
        // file must contain this text unchanged.
        String[] reply = {"A09", "1.64", "000000", "OK", "0", "x", "10,20^30,40^0,65535"};
        ManageResponse response = new ManageResponse();

        // The base path is empty, so only sigFolder decides where the file goes.
        int ret = new ManageUnpacker().unpackManageResponse(9, reply, response, "", sigFolder.getPath());

        assertEquals(0, ret);
        assertEquals("000000", response.ResultCode);
        // The name is the folder, a forward slash, a 14-digit timestamp and .sig, so the pattern
        // assumes a '/' separator.
        assertTrue(response.SigFileName, response.SigFileName.matches(
                java.util.regex.Pattern.quote(sigFolder.getPath() + "/") + "\\d{14}\\.sig"));
        assertEquals("10,20^30,40^0,65535",
                new String(Files.readAllBytes(new File(response.SigFileName).toPath()), StandardCharsets.UTF_8));
    }

    /** With no folder, the signature goes under img/receipt/ of the base path; a missing base path is -3. */
    @Test
    public void signatureFolderFallsBackToTheBasePath() throws Exception {
        String[] reply = {"A09", "1.64", "000000", "OK", "0", "x", "1,1"};
        ManageResponse response = new ManageResponse();
        String base = folder.getRoot().getPath();

        assertEquals(0, new ManageUnpacker().unpackManageResponse(9, reply, response, base, ""));
        assertTrue(response.SigFileName, response.SigFileName.startsWith(base + "/img/receipt/"));
        // base + "/none" was never created in the temporary folder, which is the missing-base-path
        // case.
        assertEquals(-3, new ManageUnpacker().unpackManageResponse(9, reply, new ManageResponse(), base + "/none", ""));
    }

    /** The init reply's additional data: known keys renamed in ExtData, WIFIMAC only on the response. */
    @Test
    public void initReplyFillsDeviceValuesAndExtData() {
        // After the four status fields come the serial number, model, OS version, MAC address,
        // lines per screen, characters per line, and the unit-separated additional data.
        String[] reply = {"A01", "1.64", "000000", "OK", "SN123", "MODEL1", "9.0", "00:11:22", "10", "32",
                "MM_ID=7\u001fMM_NAME=Shop\u001fWIFIMAC=aa:bb\u001fAPPNAME=Pay\u001fFOO=1"};
        ManageResponse response = new ManageResponse();

        assertEquals(0, new ManageUnpacker().unpackManageResponse(1, reply, response, "", ""));

        // The single "9.0" field fills both OSVersion and PrimaryFirmVersion.
        assertEquals(Arrays.asList("SN123", "MODEL1", "9.0", "9.0", "00:11:22", "10", "32"), Arrays.asList(response.SN,
                response.ModelName, response.OSVersion, response.PrimaryFirmVersion, response.MacAddress,
                response.LinesPerScreen, response.CharsPerLine));
        assertEquals("7", response.MultiMerchant.Id);
        assertEquals("Shop", response.MultiMerchant.Name);
        assertEquals("aa:bb", response.WifiMac);
        // MM_NAME becomes MM_Name and APPNAME becomes AppName. MM_ID and MM_NAME also fill
        // MultiMerchant. WIFIMAC is absent here, and unknown FOO is kept as is.
        assertEquals("<MM_ID>7</MM_ID><MM_Name>Shop</MM_Name><AppName>Pay</AppName><FOO>1</FOO>", response.ExtData);
    }
}
