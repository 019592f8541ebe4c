/*
 * Tests ReportUnpacker.unpackReport for three reply layouts chosen by the first argument: 1 for
 * local totals, 11 for card brand totals and 3 for a transaction record. Each hand-built reply
 * starts with command, version, result code and message. Each test expects a return of 0 and
 * checks the ReportResponse fields filled.
 */
package com.pax.renvanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class ReportUnpackerTest {
    private static final String US = "\u001f";

    /** E3: a local totals report for all EDC types, summed per tender (returns subtract). */
    @Test
    public void totalsReportIsSummedPerTender() {
        // credit: sale 2/1000, forced 1/50, return 1/200, auth 1/500, post-auth 0/0; debit: sale 1/300, return 1/100
        String totals = "2=1000=1=50=1=200=1=500=0=0&1=300=1=100";
        // EDC type 00 reads as ALL, and the extra field's TABLE becomes TableNum in ExtData.
        String[] reply = {"R01", "1.64", "000000", "OK", "00", totals, "TABLE=5" + US + "FOO=bar"};
        ReportResponse response = new ReportResponse();

        assertEquals(0, new ReportUnpacker().unpackReport(1, reply, response, -1));

        assertEquals("ALL", response.EDCType);
        assertEquals(Arrays.asList("5", "850", "2", "200"),
                Arrays.asList(response.CreditCount, response.CreditAmount, response.DebitCount, response.DebitAmount));
        assertEquals("5", response.Restaurant.TableNumber);
        assertEquals("<TableNum>5</TableNum><FOO>bar</FOO>", response.ExtData);
        assertTrue(response.TransTotal, response.TransTotal.startsWith(
                "<CreditSaleCount>2</CreditSaleCount><CreditSaleAmount>1000</CreditSaleAmount>"));
    }

    /** The card brand totals (format 11) land in their own counts and amounts. */
    @Test
    public void brandTotalsFillTheBrandFields() {
        // Counts and amounts are =-separated lists. Slots 0, 1 and 3 are Visa, MasterCard and
        // Diners, and slot 2 is not checked here.
        String[] reply = {"R11", "1.64", "000000", "OK", "3=1=0=2", "300=100=0=250"};
        ReportResponse response = new ReportResponse();

        assertEquals(0, new ReportUnpacker().unpackReport(11, reply, response, -1));

        assertEquals(Arrays.asList("3", "300", "1", "100", "2", "250"), Arrays.asList(response.VisaCount,
                response.VisaAmount, response.MasterCardCount, response.MasterCardAmount, response.DinersCount,
                response.DinersAmount));
    }

    /** A transaction record: the host group is read as a payment reply's is (RRN, issuer code, PAR). */
    @Test
    public void recordHostGroupFollowsThePaymentLayout() {
        // Thirteen unit-separated items; RRN, IRC and PAR sit at the end, after TIC.
        String host = String.join(US, "RESP", "MSG", "AUTH", "HOST", "TRACE", "BATCH", "TID", "GTID", "HDM",
                "TIC", "RRN", "IRC", "PAR");
        String[] reply = {"R03", "1.64", "000000", "OK", "1", "1", host, "01", "01", "", "1000", "4111"};
        ReportResponse response = new ReportResponse();

        assertEquals(0, new ReportUnpacker().unpackReport(3, reply, response, -1));

        assertEquals(Arrays.asList("AUTH", "HOST", "TRACE", "BATCH", "RRN", "IRC", "PAR"), Arrays.asList(
                response.AuthCode, response.HostCode, response.HostTraceNum, response.BatchNum,
                response.RetrievalReferenceNumber, response.IssuerResponseCode, response.PaymentAccountReferenceID));
        // The record's EDC type 01 reads as CREDIT and its transaction type 01 as SALE.
        assertEquals("CREDIT", response.EDCType);
        assertEquals("SALE", response.PaymentType);
    }
}
