package com.customer.display.app_customer_display;

import static com.customer.display.app_customer_display.Channel.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import terminal.Terminal;

/** G8 to G12: payments, a batch close and a cancel through the channel, against the terminal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
    @Rule
    public TemporaryFolder dataDir = new TemporaryFolder();
    Terminal terminal;
    Channel app;

    @Before
    public void start() throws Exception {
        terminal = new Terminal("tcp");
        Files.writeString(new File(dataDir.getRoot(), "comm.properties").toPath(),
                "type=TCP\ndestIP=127.0.0.1\ndestPort=" + terminal.start(0) + "\n");
        app = new Channel();
    }

    @After
    public void stop() throws Exception {
        app.close();
        terminal.stop();
    }

    HashMap<String, Object> config() {
        return map("dataDir", dataDir.getRoot().getPath(), "timeout", 5000);
    }

    /** A credit request (tender 1) of the given transaction type. */
    HashMap<String, Object> payment(int transType, String amount, String ecrRefNum) {
        return map("config", config(), "request", map("amount", amount, "tipAmount", "0", "taxAmount", "0",
                "invNum", "INV1", "ecrRefNum", ecrRefNum, "tenderType", 1, "transType", transType));
    }

    static JsonObject json(String reply) {
        return JsonParser.parseString(reply).getAsJsonObject();
    }

    JsonObject pay(String amount, String ecrRefNum) throws Exception {
        JsonObject sale = json(app.call("pay", payment(1, amount, ecrRefNum)));
        assertEquals(0, sale.get("code").getAsInt());
        return sale.getAsJsonObject("data");
    }

    /** G8: a sale approves the amount asked for, in cents. */
    @Test
    public void payRunsASale() throws Exception {
        JsonObject sale = pay("15.10", "ECR1");
        assertEquals(Arrays.asList("000000", "APPROVED", "1510"), Arrays.asList(sale.get("ResultCode").getAsString(),
                sale.get("ResultTxt").getAsString(), sale.get("ApprovedAmount").getAsString()));
        assertTrue(sale.get("ExtData").getAsString().contains("<ECRRefNum>ECR1</ECRRefNum><InvNum>INV1</InvNum>"));
        // Quotes and backslashes in the values stay inside their JSON strings.
        assertTrue(pay("1.00", "Table \"5\\").get("ExtData").getAsString().contains("<ECRRefNum>Table \"5\\</ECRRefNum>"));
    }

    /** G9: a refund of the transaction type the caller gives (2, a return). */
    @Test
    public void refundReturnsTheAmount() throws Exception {
        pay("20.00", "ECR1");
        JsonObject refund = json(app.call("refund", payment(2, "5.00", "ECR2")));
        assertEquals(0, refund.get("code").getAsInt());
        assertEquals("500", refund.getAsJsonObject("data").get("ApprovedAmount").getAsString());
        assertEquals(2, terminal.commands.batch.get(1).type);
    }

    /** G10: a void refers to the sale by its reference number; a second void finds no sale. */
    @Test
    public void voidCancelsTheSale() throws Exception {
        String refNum = pay("12.00", "ECR1").get("RefNum").getAsString();
        HashMap<String, Object> request = map("invNum", "INV1", "ecrRefNum", "ECR2", "origRefNum", refNum,
                "tenderType", 1, "transType", 16);
        JsonObject voided = json(app.call("void", map("config", config(), "request", request)));
        assertEquals(0, voided.get("code").getAsInt());
        assertEquals("1200", voided.getAsJsonObject("data").get("ApprovedAmount").getAsString());
        assertEquals("{ \"code\":1 ,\"message\":\"ORIGINAL TRANSACTION NOT FOUND\"",
                app.call("void", map("config", config(), "request", request)).split(" ,\"data")[0]);
    }

    /** G11: the batch close replies the count and total of the sales since the last close. */
    @Test
    public void closeBatchGivesTheTotals() throws Exception {
        pay("10.00", "ECR1");
        pay("2.50", "ECR2");
        JsonObject batch = json(app.call("closeBatch", map("config", config(), "request", map("ecrRefNum", "B1"))));
        assertEquals(0, batch.get("code").getAsInt());
        JsonObject data = batch.getAsJsonObject("data");
        assertEquals(Arrays.asList("2", "1250", "2"), Arrays.asList(data.get("TotalCount").getAsString(),
                data.get("TotalAmount").getAsString(), data.get("CreditCount").getAsString()));
    }

    /** G12: cancelTransaction stops the sale waiting for its card on the terminal. */
    @Test
    public void cancelStopsTheWaitingSale() throws Exception {
        terminal.commands.holdMs = 10000;
        long start = System.currentTimeMillis();
        String[] sale = app.send(Channel.POS, "pay", payment(1, "7.00", "ECR1"));
        // a cancel counts once the sale is on the link; until then it is asked for again
        while (sale[0] == null && System.currentTimeMillis() - start < 5000) {
            assertEquals("true", app.call("cancelTransaction", null));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        JsonObject reply = json(Channel.await(sale));
        assertTrue(System.currentTimeMillis() - start < 5000);
        assertEquals(1, reply.get("code").getAsInt());
        assertEquals("ABORTED", reply.get("message").getAsString());
    }

    /** The payment jobs' checks, and a link without settings. */
    @Test
    public void badPaymentRequestsAreAnswered() throws Exception {
        assertEquals("{\"code\": 1, \"message\": \"Invalid request. The amount must be greater than 0\"}",
                app.call("pay", payment(1, "0", "ECR1")));
        assertEquals("{\"code\": 1, \"message\": \"Invalid request. TransactionType is not valid\"}",
                app.call("refund", payment(99, "1.00", "ECR1")));
        HashMap<String, Object> unknownTender = payment(1, "1.00", "ECR1");
        ((HashMap) unknownTender.get("request")).put("tenderType", 0);
        assertEquals("{\"code\": 1, \"message\": \"Invalid request. TenderType is not valid\"}", app.call("pay", unknownTender));
        // Several errors: one JSON string, with an escaped line break between them.
        ((HashMap) unknownTender.get("request")).putAll(map("transType", 99, "origRefNum", "1"));
        for (String method : new String[]{"pay", "refund", "void"}) {
            assertEquals("{\"code\": 1, \"message\": \"Invalid request. TenderType is not valid.\\nTransactionType is not valid\"}",
                    app.call(method, unknownTender));
        }
        assertEquals("{\"code\": 1, \"message\": \"Invalid request. origRefNum must be provided\"}",
                app.call("void", map("config", config(), "request", map("invNum", "I", "ecrRefNum", "E", "tenderType", 1, "transType", 16))));
        assertEquals("{\"code\": 1, \"message\": \"Invalid request. ecrRefNum must be provided\"}",
                app.call("closeBatch", map("config", config(), "request", map("refNum", "1"))));

        new File(dataDir.getRoot(), "comm.properties").delete();
        assertEquals("{ \"code\":1 ,\"message\":\"RENVANIX COMMSETTING ERROR: COMM TYPE INVALID\" ,\"data\":{} }",
                app.call("pay", payment(1, "1.00", "ECR1")));
        assertEquals(0, terminal.commands.batch.size());
    }
}
