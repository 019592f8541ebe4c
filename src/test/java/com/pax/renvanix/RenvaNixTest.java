package com.pax.renvanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import terminal.Terminal;

/** E1, E2 and E5: payments, a batch close and a cancel through the facade, against the terminal stand-in. */
public class RenvaNixTest {
    private Terminal terminal;
    private RenvaNix renvaNix;
    /**
     * Defaults to tender 1; some tests change it partway through, and later pay() calls use the
     * new value.
     */
    private int tenderType = 1;

    @Before
    public void start() throws Exception {
        terminal = new Terminal("tcp");
        CommSetting setting = new CommSetting();
        setting.setType("TCP");
        setting.setDestIP("127.0.0.1");
        setting.setDestPort("" + terminal.start(0));
        setting.setTimeOut("5000");
        renvaNix = new RenvaNix();
        renvaNix.SetCommSetting(setting);
    }

    @After
    public void stop() throws Exception {
        terminal.stop();
    }

    private PaymentResponse pay(int transType, String amount, String ecrRefNum, String origRefNum) {
        PaymentRequest request = new PaymentRequest();
        request.TenderType = tenderType;
        request.TransType = transType;
        request.Amount = amount;
        request.ECRRefNum = ecrRefNum;
        request.OrigRefNum = origRefNum;
        // The account reaches the terminal through ExtData; a sale shows only its last four
        // digits, 1111, as BogusAccountNum.
        request.ExtData = "<Account>4111111111111111</Account>";
        renvaNix.PaymentRequest = request;
        assertEquals("SUCC", renvaNix.ProcessTrans().Msg);
        return renvaNix.PaymentResponse;
    }

    /** E1: a sale approves the amount asked for; a return and a void refer to their originals; a cash sale. */
    @Test
    public void saleReturnAndVoid() {
        PaymentResponse sale = pay(1, "1500", "E1", "");
        assertEquals(Arrays.asList("000000", "APPROVED", "1500", "1111", "VISA", "E1"), Arrays.asList(sale.ResultCode,
                sale.ResultTxt, sale.ApprovedAmount, sale.BogusAccountNum, sale.CardType, RenvaNixCommon.readFromExt(sale.ExtData, "ECRRefNum")));
        assertTrue(sale.ExtData, sale.ExtData.contains("<HostTraceNum>" + sale.RefNum + "</HostTraceNum>"));

        // The return sends no amount, only the original RefNum, and is approved for the sale's
        // 1500.
        PaymentResponse refund = pay(2, "", "E2", sale.RefNum);
        assertEquals("1500", refund.ApprovedAmount);
        PaymentResponse voided = pay(16, "", "E3", sale.RefNum);
        assertEquals("000000", voided.ResultCode);
        // Voiding the same sale a second time gives result code 100003.
        assertEquals("100003", pay(16, "", "E4", sale.RefNum).ResultCode);
        tenderType = 8;
        PaymentResponse cash = pay(1, "700", "E5", "");
        assertEquals("000004 E5", cash.RefNum + " " + RenvaNixCommon.readFromExt(cash.ExtData, "ECRRefNum"));
        assertTrue(cash.Timestamp, cash.Timestamp.matches("\\d{14}"));
        renvaNix.PaymentRequest = new PaymentRequest();
        // A request with no tender or transaction type fails to pack, so Msg is PACK ERROR rather
        // than a terminal result.
        assertEquals("PACK ERROR", renvaNix.ProcessTrans().Msg);
    }

    /** E1: T14 (tender 10) and T18 (tender 12) answer the card presented, or NO CARD; no payment is made. */
    @Test
    public void cardChecksReadThePresentedCard() {
        System.setProperty("terminal.card", "DEBIT:5454545454545454");
        try {
            tenderType = 10;
            PaymentResponse type = pay(1, "100", "C1", "");
            // RefNum is empty because a card check makes no payment. The PAN is masked to its
            // first six and last four digits.
            assertEquals(Arrays.asList("000000", "DEBIT", "545454******5454", ""),
                    Arrays.asList(type.ResultCode, type.EDCType, type.MaskedPAN, type.RefNum));
            tenderType = 12;
            assertEquals("545454******5454", pay(1, "100", "C2", "").MaskedPAN);
        } finally {
            System.clearProperty("terminal.card");
        }
        // With the property cleared and tender still 12, the check answers 100002 NO CARD.
        assertEquals("100002 NO CARD", pay(1, "100", "C3", "").ResultCode + " " + renvaNix.PaymentResponse.ResultTxt);
        tenderType = 10;
        assertEquals("NO CARD", pay(1, "100", "C4", "").ResultTxt);
        assertEquals(0, terminal.commands.batch.size());
    }

    /** E2: a batch close returns the counts and totals approved since the last close. */
    @Test
    public void batchClose() {
        // The batch holds sales of 1000, 250 and 99, a return of 300, and a void of the 99 sale.
        // The close counts 3 (two sales and the return) and totals 1000 + 250 - 300 = 950, all
        // credit.
        pay(1, "1000", "E1", "");
        pay(1, "250", "E2", "");
        String sale = pay(1, "99", "E3", "").RefNum;
        pay(2, "300", "E4", "");
        pay(16, "", "E5", sale);

        BatchRequest request = new BatchRequest();
        request.TransType = request.ParseTransType("BATCHCLOSE");
        request.ECRRefNum = "B1";
        renvaNix.BatchRequest = request;
        assertEquals("SUCC", renvaNix.ProcessTrans().Msg);
        BatchResponse batch = renvaNix.BatchResponse;
        assertEquals(Arrays.asList("000000", "1", "3", "950", "3", "950", "0", "0"), Arrays.asList(batch.ResultCode,
                batch.BatchNum, batch.TotalCount, batch.TotalAmount, batch.CreditCount, batch.CreditAmount,
                batch.DebitCount, batch.DebitAmount));

        // A second close right after the first gets batch number 2 with nothing in it.
        renvaNix.BatchRequest = request;
        renvaNix.ProcessTrans();
        assertEquals(Arrays.asList("2", "0", "0"), Arrays.asList(renvaNix.BatchResponse.BatchNum,
                renvaNix.BatchResponse.TotalCount, renvaNix.BatchResponse.TotalAmount));
    }

    /** E5: a cancel from another thread stops a sale waiting for its card. */
    @Test
    public void cancelStopsTheSaleInProgress() throws Exception {
        // The 10 s hold keeps the sale waiting, so only the cancel can end it early.
        terminal.commands.holdMs = 10000;
        PaymentRequest request = new PaymentRequest();
        request.TenderType = 1;
        request.TransType = 1;
        request.Amount = "700";
        renvaNix.PaymentRequest = request;
        ProcessTransResult[] result = new ProcessTransResult[1];
        Thread sale = new Thread(() -> result[0] = renvaNix.ProcessTrans());
        long start = System.currentTimeMillis();
        sale.start();
        AbstractRenvaNix facade = renvaNix;
        // a cancel counts once the sale is on the link; until then it is asked for again
        while (sale.isAlive()) {
            facade.CancelTrans();
            sale.join(50);
        }
        // Finishing under 5000 ms shows that the cancel, not the 10 s hold, ended the wait.
        assertTrue(System.currentTimeMillis() - start < 5000);
        // ProcessTrans still reports SUCC; the abort shows only in the response's 100001 ABORTED.
        assertEquals("SUCC", result[0].Msg);
        assertEquals(Arrays.asList("100001", "ABORTED"), Arrays.asList(renvaNix.PaymentResponse.ResultCode,
                renvaNix.PaymentResponse.ResultTxt));
        assertEquals(0, terminal.commands.batch.size());
    }
}
