/*
 * Turns one incoming plugin call into a print job, a batch close or a payment request, chosen by
 * the integer action passed to the constructor. dispatch routes that action to one of eight
 * handlers. Each handler reads this.request.arguments as a HashMap, checks its required keys in a
 * fixed order and answers the first failure with a single JSON reply carrying code 1 and a
 * message. Five handlers read deviceConfig, settings and receiptData, build a PrintJob and a
 * voucher, and run a print task through Holder with a PrintResultListener bound to this
 * dispatcher. The other four read config and request: the batch-close handler runs a
 * BatchTransactionTask, and the three payment handlers call PaymentManager.sendPayment, each with
 * a MessageListener bound to the reply channel, which reports anything after validation.
 */
package listeners;

import android.content.Context;

import androidx.core.view.inputmethod.PrintResultListener;

import app.pos.BatchTransactionTask;
import app.pos.CashReceiptPrintTask;
import app.pos.FullReceiptPrinter;
import app.pos.KitchenTicketPrinter;
import app.pos.OrderTicketPrinter;
import app.pos.ReceiptPrintTask;

import app.request.BodyInvoiceVoucher;
import app.request.CashOutRecord;
import app.request.FooterCardInvoiceVoucher;
import app.request.FooterCashInvoiceVoucher;
import app.request.HeaderGeneralVoucher;
import app.request.ItemizedReceipt;
import app.request.KitchenTicket;
import app.request.OrderData;
import app.request.AppPaymentRequest;
import app.request.PrintJob;
import app.request.ProductVoucher;
import app.request.RestaurantInvoiceVoucher;

import plugin.IniFile;
import plugin.ResponseSender;

import com.pax.renvanix.BatchRequest;
import com.pax.renvanix.CommSetting;
import com.pax.renvanix.RenvaNix;

import mapping.TypeMapper;

import numbers.NumberParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import task.BackgroundTask;

import strings.Joiner;

import renvanix.PaymentManager;

import runner.Holder;

import unnamed.Strings;

/**
 * Each instance serves one call: all instance fields are final and set in the constructor, and
 * dispatch only reads them, so calling dispatch a second time runs the same handler again on the
 * same arguments.
 */
public final class PrintDispatcher {

    /**
     * Selects the handler in dispatch: 0 to 7 map to the listed cases, and any other value, such
     * as 8 or -1, falls into the return-sale path.
     */
    public final int action;
    /**
     * The constructor does not null-check it; handlers use it to find the default data directory
     * and hand it to PaymentManager and to the print tasks.
     */
    public final Context context;
    /**
     * Only its arguments field is read, and every handler needs that field to be a HashMap: a null
     * value throws NullPointerException out of dispatch, and any other type throws
     * ClassCastException, neither of which becomes a reply.
     */
    public final IniFile request;
    /**
     * Receives every validation error directly from the handlers; the batch-close and payment
     * handlers also give it to their MessageListener, while print handlers give their listener
     * this dispatcher instead.
     */
    public final ResponseSender response;
    /**
     * Read each time a print voucher or record is built and passed to its constructor, so a value
     * assigned here applies to requests built afterwards; the batch and payment paths do not read
     * it.
     */
    public static String version = "0.0.0";

    // constructor
    public PrintDispatcher(Context context, IniFile request, ResponseSender response, int action) {
        this.action = action;
        // Calling getClass() on a null reference throws NullPointerException, so these two lines
        // make request and response mandatory; the same idiom recurs in the handlers, where
        // outside a try block it escapes dispatch and inside one it is caught and turned into a
        // code-1 reply.
        request.getClass();
        response.getClass();
        this.context = context;
        this.request = request;
        this.response = response;
    }

    /**
     * Runs the chosen handler synchronously; each handler sends at most one reply of its own and
     * returns, and any outcome after validation is reported by the listener it attached.
     */
    public final void dispatch() {

        switch (this.action) {
            case 0:      // Cash Receipt Print Request
                processCashReceiptPrintRequest();
                return;
            case 1:      // Batch Close Request
                processBatchCloseRequest();
                return;
            case 2:      // Full Receipt Print Request
                processFullReceiptPrintRequest();
                return;
            case 3:      // Itemized Receipt Print Request.
                processItemizedReceiptPrintRequest();
                return;
            case 4:      // Check Printer.
                processCheckPrinter();
                return;
            case 5:      // Sale Payment manager
                processSale();
                return;
            case 6:      // Sale Payment manager
                processSalePaymentRequest();
                return;
            case 7:      // Invoice Print
                processInvoicePrint();
                return;
            // Every action outside 0 to 7 lands here, so an unknown code is handled as a
            // return-sale request rather than rejected.
            default:      // Return Sale Payment manager
                processReturnSalePaymentRequest();
                return;
        }
    }

    /**
     * Builds a CashOutRecord from receiptData.header and receiptData.data and prints it with
     * CashReceiptPrintTask; failures while reading settings are reported as Invalid setting,
     * failures while reading the record as Invalid request.
     */
    private final void processCashReceiptPrintRequest() {
        Object request = this.request.arguments;
        request.getClass();
        HashMap arguments = (HashMap) request;
        // deviceConfig is required but is checked outside any try, so its absence throws
        // NullPointerException out of dispatch instead of producing a reply; settings and
        // receiptData get explicit replies below.
        Object value = arguments.get("deviceConfig");
        value.getClass();
        HashMap deviceConfig = (HashMap) value;
        HashMap settings = (HashMap) arguments.get("settings");
        HashMap receiptOptions = (HashMap) arguments.get("receiptData");
        // These casts also run before any try: a timeout that is not an Integer, or a dataDir that
        // is not a String, throws ClassCastException to the caller. Either key may be absent.
        Integer timeout = (Integer) deviceConfig.get("timeout");
        String dataDir = (String) deviceConfig.get("dataDir");
        ResponseSender response = this.response;

        // settings is checked before receiptData, so a call missing both is told only about
        // settings.
        if (settings == null) {
            response.send("{\"code\": 1, \"message\": \"Invalid request. Param 'settings' must be provided\"}");
            return;
        } else if (receiptOptions == null) {
            response.send("{\"code\": 1, \"message\": \"Invalid request. Param 'receiptData' must be provided\"}");
            return;
        } else {
            PrintJob printSettings;

            // Each absent setting takes a default: type 0, typeface 1, greyLevel 500, cutMode 1,
            // width 0, and macAddress stays null. For example, settings holding only greyLevel 300
            // yields PrintJob(0, 1, 300, 1, 0, null).
            try {
                Integer typeValue = (Integer) settings.get("type");
                // The unboxing happens only after the null test, so a missing key never throws;
                // only a present value of the wrong type does.
                int type = typeValue != null ? typeValue : 0;
                Integer typefaceValue = (Integer) settings.get("typeface");
                int typeface = typefaceValue != null ? typefaceValue : 1;
                Integer greyLevelValue = (Integer) settings.get("greyLevel");
                int greyLevel = greyLevelValue != null ? greyLevelValue : 500;
                Integer cutModeValue = (Integer) settings.get("cutMode");
                int cutMode = cutModeValue != null ? cutModeValue : 1;
                Integer widthValue = (Integer) settings.get("width");
                int width = widthValue != null ? widthValue : 0;
                // macAddress has no default and may stay null; whether that is accepted is decided
                // by PrintJob.validate.
                String macAddress = (String) settings.get("macAddress");
                printSettings = new PrintJob(type, typeface, greyLevel, cutMode, width, macAddress);
            } catch (Exception settingsError) {
                response.send("{\"code\": 1, \"message\": \"Invalid setting. " + Strings.jsonEscaped(settingsError.getMessage()) + "\"}");
                return;
            }

            // What PrintJob.validate accepts is decided inside PrintJob; a rejection gets a reply
            // without detail, unlike the exception path above.
            if (!printSettings.validate()) {
                response.send("{\"code\": 1, \"message\": \"Invalid setting\"}");
                return;
            } else {
                CashOutRecord cashOutRecord;
                // Every header field except code must be a non-null String; a missing header map
                // or field throws NullPointerException, which the catch below reports as Invalid
                // request.
                try {
                    String title = (String) ((HashMap) receiptOptions.get("header")).get("title");
                    title.getClass();
                    String address1 = (String) ((HashMap) receiptOptions.get("header")).get("address1");
                    address1.getClass();
                    String address2 = (String) ((HashMap) receiptOptions.get("header")).get("address2");
                    address2.getClass();
                    String phone = (String) ((HashMap) receiptOptions.get("header")).get("phone");
                    phone.getClass();
                    // code goes through String.valueOf, so a number such as 42 becomes "42" and an
                    // absent code becomes the text "null" instead of failing.
                    String code = String.valueOf(receiptOptions.get("code"));
                    String station = (String) ((HashMap) receiptOptions.get("header")).get("station");
                    station.getClass();
                    String clientName = (String) ((HashMap) receiptOptions.get("header")).get("clientName");
                    clientName.getClass();
                    String cashierName = (String) ((HashMap) receiptOptions.get("header")).get("cashierName");
                    cashierName.getClass();
                    String date = (String) ((HashMap) receiptOptions.get("header")).get("date");
                    date.getClass();

                    HeaderGeneralVoucher header = new HeaderGeneralVoucher(
                            title, address1, address2, phone, code, station, clientName, cashierName, date
                    );
                    // The ternary yields an Object, so an absent data map gives
                    // String.valueOf(null), which is "null", and parseInt throws
                    // NumberFormatException, caught as Invalid request; a type of 1 or "1" parses
                    // to 1.
                    int recordType = Integer.parseInt(String.valueOf(((HashMap) receiptOptions.get("data")) != null
                            ? ((HashMap) receiptOptions.get("data")).get("type") : null));
                    // These fields are converted with String.valueOf, so numbers are accepted as
                    // text and an absent key becomes "null"; the data map itself must exist, which
                    // the parse above already enforces.
                    String amount = String.valueOf(((HashMap) receiptOptions.get("data")).get("amount"));
                    String recordDate = String.valueOf(((HashMap) receiptOptions.get("data")).get("date"));
                    String reason = String.valueOf(((HashMap) receiptOptions.get("data")).get("reason"));
                    String employeeName = String.valueOf(((HashMap) receiptOptions.get("data")).get("employeeName"));
                    String currentVersion = PrintDispatcher.version;
                    cashOutRecord = new CashOutRecord(header, recordType, amount, recordDate, reason, employeeName, currentVersion);
                } catch (Exception requestError) {
                    response.send("{\"code\": 1, \"message\": \"Invalid request. " + Strings.jsonEscaped(requestError.getMessage()) + "\"}");
                    return;
                }

                Context context = this.context;
                String dataDirPath;
                // Without dataDir the app's internal files directory from Context.getFilesDir is
                // used.
                if (dataDir == null) {
                    dataDirPath = context.getFilesDir().getAbsolutePath();
                } else {
                    dataDirPath = dataDir;
                }

                long timeoutMillis;
                // An absent timeout becomes 0 in the print handlers, whereas the handlers that
                // read config default to 60000.
                if (timeout != null) {
                    timeoutMillis = timeout;
                } else {
                    timeoutMillis = 0L;
                }

                // Here PaymentManager only supplies its commSetting to the print task; no payment
                // call is made on it.
                PaymentManager paymentManager = new PaymentManager(context, dataDirPath, timeoutMillis);
                // The listener receives this dispatcher and the integer 2; each print handler
                // passes its own integer, 2 through 6.
                PrintResultListener callback = new PrintResultListener(this, 2);
                CommSetting commSetting = paymentManager.commSetting;
                BackgroundTask printTask = new CashReceiptPrintTask(context, commSetting, printSettings, cashOutRecord);
                // The listener is attached before execute so the task has it when it runs; the
                // task is started through a Holder built with 16, and this method sends nothing
                // further.
                printTask.listener = callback;
                (new Holder(printTask, 16)).execute();

            }
        }

    }

    /**
     * Closes a batch: reads config and request, requires a non-empty String ecrRefNum, treats
     * refNum as optional, and runs a BatchTransactionTask whose outcome goes to a MessageListener.
     */
    private final void processBatchCloseRequest() {

        Object request = this.request.arguments;
        request.getClass();
        HashMap arguments = (HashMap) request;
        // config is required and its absence throws NullPointerException out of dispatch; request
        // is checked below with a reply.
        Object value = arguments.get("config");
        value.getClass();

        HashMap config = (HashMap) value;
        HashMap requestData = (HashMap) arguments.get("request");
        String dataDir = (String) config.get("dataDir");
        Integer timeout = (Integer) config.get("timeout");
        ResponseSender response = this.response;

        if (requestData == null) {
            response.send("{\"code\": 1, \"message\": \"Invalid request. Request must be provided\"}");
        } else {
            // ecrRefNum must be a non-empty String: 123 sent as a number fails the instanceof test
            // and "" fails the length test, and both get the same reply.
            Object ecrRefObj = requestData.get("ecrRefNum");
            if (ecrRefObj == null || !(ecrRefObj instanceof String) || ((String) ecrRefObj).toString().length() == 0) {
                response.send("{\"code\": 1, \"message\": \"Invalid request. ecrRefNum must be provided\"}");
                return;
            }

            ArrayList errors = new ArrayList<String>();
            String ecrRefNumStr;
            String refNum;

            try {
                ecrRefNumStr = ((String) ecrRefObj).toString();
                // refNum is optional; any non-null value is turned into text with toString, so 7
                // becomes "7", and absence gives "".
                Object refObj = requestData.get("refNum");
                refNum = (refObj != null) ? refObj.toString() : "";
                if (refNum == null) {
                    refNum = "";
                }
            } catch (Exception e) {
                response.send("{\"code\": 1, \"message\": \"Invalid request. " + Strings.jsonEscaped(e.getMessage()) + "\"}");
                return;
            }

            if (ecrRefNumStr == null || ecrRefNumStr.equals("")) {
                errors.add("ECRRefNum is required");
                response.send("{\"code\": 1, \"message\": \"Invalid request. " +
                        Strings.jsonEscaped(Joiner.joinToString(errors, ".\n", null,
                                null, null, 62)) + "\"}");
                return;
            }

            // instantiate PaymentManager
            Context context = this.context;
            // Defaults for this handler: the internal files directory, and a timeout of 60000 when
            // config omits one.
            dataDir = (dataDir != null) ? dataDir : context.getFilesDir().getAbsolutePath();
            int timeoutMillis = (timeout != null) ? timeout : 60000;

            PaymentManager paymentManager = new PaymentManager(context, dataDir, timeoutMillis);
            // The MessageListener gets the reply channel and 0; the payment handlers pass 1, 2 and
            // 3.
            MessageListener listener = new MessageListener(response, 0);

            BatchRequest batchRequest = new BatchRequest();
            // The transaction type comes from BatchRequest.ParseTransType with the name BATCHCLOSE
            // rather than from the caller, so this handler only ever builds that one batch type.
            batchRequest.TransType = batchRequest.ParseTransType("BATCHCLOSE");
            batchRequest.ECRRefNum = ecrRefNumStr;
            batchRequest.RefNum = refNum;
            // The task takes the PaymentManager's renvaNix rather than its commSetting, unlike the
            // print handlers.
            RenvaNix renvaNix = paymentManager.renvaNix;
            BackgroundTask batchTask = new BatchTransactionTask(renvaNix, batchRequest);
            batchTask.listener = listener;
            new Holder(batchTask, 16).execute();
        }
    }

    /**
     * Checks run in this order: request, amount, tipAmount, taxAmount, invNum, ecrRefNum, tender
     * and transaction types, then AppPaymentRequest.validate(). Only the first failing step is
     * reported. A request that passes all of them is handed to PaymentManager.sendPayment.
     */
    private final void processSale() {
        Object request = this.request.arguments;
        request.getClass();
        HashMap arguments = (HashMap) request;
        // config is required and its absence throws out of dispatch; request is checked below with
        // a reply.
        Object value = arguments.get("config");
        value.getClass();
        HashMap config = (HashMap) value;
        HashMap requestMap = (HashMap) arguments.get("request");
        String dataDir = (String) config.get("dataDir");
        Integer timeout = (Integer) config.get("timeout");
        ResponseSender response = this.response;

        if (requestMap == null) {
            response.send("{\"code\": 1, \"message\": \"Invalid request. Request must be provided\"}");
            return;
        } else {
            // The value is turned into text before parsing, so 12, 12.5 and "12.5" all reach
            // NumberParser by the same route.
            Float amount = NumberParser.toFloatOrNull(String.valueOf(requestMap.get("amount")));
            if (amount == null) {
                response.send("{\"code\": 1, \"message\": \"Invalid request. amount is not valid value\"}");
                return;
            } else if (amount.floatValue() <= 0) {
                response.send("{\"code\": 1, \"message\": \"Invalid request. The amount must be greater than 0\"}");
                return;
            } else {
                // tipAmount goes through the same parse but has no sign check, so 0 passes as long
                // as it parses.
                Float tipAmount = NumberParser.toFloatOrNull(String.valueOf(requestMap.get("tipAmount")));
                if (tipAmount == null) {
                    response.send("{\"code\": 1, \"message\": \"Invalid request. tipAmount is not valid value\"}");
                    return;
                } else if (NumberParser.toFloatOrNull(String.valueOf(requestMap.get("taxAmount"))) == null) {
                    response.send("{\"code\": 1, \"message\": \"Invalid request. taxAmount is not valid value\"}");
                    return;
                } else {
                    Object invNumObj = requestMap.get("invNum");
                    String invNum;
                    // invNum must be a non-empty String; a numeric invNum such as 1001 fails the
                    // instanceof test.
                    if (invNumObj != null && invNumObj instanceof String && ((String) invNumObj).toString().length() != 0) {
                        invNum = (String) invNumObj;
                        Object ecrRefObj = requestMap.get("ecrRefNum");
                        String ecrRefNum;
                        if (ecrRefObj != null && ecrRefObj instanceof String && ((String) ecrRefObj).toString().length() != 0) {
                            ecrRefNum = (String) ecrRefObj;
                            AppPaymentRequest paymentRequest = new AppPaymentRequest();

                            // Fields are filled inside the try so that a missing or non-Integer
                            // tenderType or transType, or an exception from TypeMapper, becomes a
                            // code-1 reply instead of escaping dispatch.
                            try {
                                Object tenderTypeValue = requestMap.get("tenderType");
                                tenderTypeValue.getClass();

                                paymentRequest.tenderType = TypeMapper.toTenderType((Integer) tenderTypeValue);
                                Object transTypeValue = requestMap.get("transType");
                                transTypeValue.getClass();

                                paymentRequest.transactionType = TypeMapper.toTransType((Integer) transTypeValue);
                                paymentRequest.amount = amount;
                                paymentRequest.tipAmount = tipAmount;
                                paymentRequest.invNum = invNum;
                                paymentRequest.ecrRefNum = ecrRefNum;
                            } catch (Exception parseError) {
                                response.send("{\"code\": 1, \"message\": \"Invalid request. " + Strings.jsonEscaped(parseError.getMessage()) + "\"}");
                                return;
                            }

                            // AppPaymentRequest.validate fills its errors list; the entries are
                            // joined by Joiner with ".\n" between them and escaped into the
                            // message.
                            if (!paymentRequest.validate()) {
                                ArrayList errors = paymentRequest.errors;
                                errors.getClass();

                                response.send("{\"code\": 1, \"message\": \"Invalid request. " + Strings.jsonEscaped(Joiner.joinToString(errors, ".\n", null, null, null, 62)) + "\"}");
                                return;
                            } else {
                                String dataDirPath;
                                Context context = this.context;
                                if (dataDir == null) {
                                    dataDirPath = context.getFilesDir().getAbsolutePath();
                                } else {
                                    dataDirPath = dataDir;
                                }
                                // Same defaults as the batch-close handler: internal files
                                // directory and 60000.
                                int timeoutMillis;
                                if (timeout != null) {
                                    timeoutMillis = timeout;
                                } else {
                                    timeoutMillis = 60000;
                                }
                                PaymentManager paymentManager = new PaymentManager(context, dataDirPath, timeoutMillis);
                                // The listener carries the reply channel and 1, and sendPayment
                                // receives it together with the request.
                                MessageListener paymentMessageListener = new MessageListener(response, 1);
                                paymentManager.sendPayment(paymentRequest, paymentMessageListener);
                            }
                        } else {
                            response.send("{\"code\": 1, \"message\": \"Invalid request. ecrRefNum must be provided\"}");
                        }
                    } else {
                        response.send("{\"code\": 1, \"message\": \"Invalid request. invNum must be provided\"}");
                    }
                }
            }
        }
    }

    /**
     * Prints a product list under a short header without address or phone, using
     * OrderTicketPrinter; timeout is read into an int with 0 as default.
     */
    private final void processItemizedReceiptPrintRequest() {

        Object request = this.request.arguments;
        request.getClass();
        HashMap arguments = (HashMap) request;
        Object deviceConfigObj = arguments.get("deviceConfig");
        deviceConfigObj.getClass();
        HashMap deviceConfig =  (HashMap) (deviceConfigObj);
        HashMap settings = (HashMap) arguments.get("settings");
        HashMap receiptData = (HashMap) arguments.get("receiptData");

        // A timeout that is not an Integer fails this cast outside any try and escapes dispatch.
        int timeout = 0;
        Object timeoutObj = deviceConfig.get("timeout");
        if (timeoutObj != null)
            timeout = (Integer) timeoutObj;

        String dataDir = (String) deviceConfig.get("dataDir");

        ResponseSender response = this.response;

        if (settings == null) {
            response.send("{\"code\": 1, \"message\": \"Invalid request. Param 'settings' must be provided\"}");
            return;
        }
        if (receiptData == null) {
            response.send("{\"code\": 1, \"message\": \"Invalid request. Param 'receiptData' must be provided\"}");
            return;
        }

        // Same settings defaults and error reporting as the cash receipt handler.
        PrintJob printSettings;
        try {
            int type = 0;
            Object typeObj = settings.get("type");
            if (typeObj != null)
                type = (Integer) typeObj;
            int typeFace = 1;
            Object typefaceObj = settings.get("typeface");
            if (typefaceObj != null)
                typeFace = (Integer) typefaceObj;
            int greyLevel = 500;
            Object greyLevelObj = settings.get("greyLevel");
            if (greyLevelObj != null)
                greyLevel = (Integer) greyLevelObj;
            int cutMode = 1;
            Object cutModeObj = settings.get("cutMode");
            if (cutModeObj != null)
                cutMode = (Integer) cutModeObj;
            int width = 0;
            Object widthObj = settings.get("width");
            if (widthObj != null)
                width = (Integer) widthObj;
            String macAddress = (String) settings.get("macAddress");

            printSettings = new PrintJob(type, typeFace, greyLevel, cutMode, width, macAddress);
        } catch (Exception e) {
            response.send("{\"code\": 1, \"message\": \"Invalid setting. " + Strings.jsonEscaped(e.getMessage()) + "\"}");
            return;
        }

        if (!printSettings.validate()) {
            response.send("{\"code\": 1, \"message\": \"Invalid setting\"}");
            return;
        }

        ItemizedReceipt orderReceipt;
        try {
            ArrayList<ProductVoucher> products = new ArrayList<ProductVoucher>();
            Object bodyObj = receiptData.get("body");
            HashMap body;
            List<HashMap> list;
            if (bodyObj != null) {
                body = (HashMap) bodyObj;
            } else {
                body = null;
            }
            // A missing body or body.products leaves list null and getClass throws, caught as
            // Invalid request; an empty products list passes and yields an empty product list.
            list = body != null ? (List<HashMap>) body.get("products") : null;
            list.getClass();
            // Each entry must carry six non-null String fields; one missing or non-String field in
            // any entry rejects the whole request, and accepted entries keep their input order.
            for (HashMap item : list) {
                String name = (String) item.get("name");
                name.getClass();
                String detail = (String) item.get("detail");
                detail.getClass();
                String quantity = (String) item.get("quantity");
                quantity.getClass();
                String price = (String) item.get("price");
                price.getClass();
                String discount = (String) item.get("discount");
                discount.getClass();
                String total = (String) item.get("total");
                total.getClass();
                ProductVoucher voucher =
                        new ProductVoucher(name, detail, quantity, price, discount, total);
                products.add(voucher);
            }
            // Header fields are read after the products, so when both a product and the header are
            // bad the reply describes the product failure.
            String title = (String) ((HashMap) receiptData.get("header")).get("title");
            title.getClass();
            String voucherNumber = (String) ((HashMap) receiptData.get("header")).get("voucherNumber");
            voucherNumber.getClass();
            String station = (String) ((HashMap) receiptData.get("header")).get("station");
            station.getClass();
            String clientName = (String) ((HashMap) receiptData.get("header")).get("clientName");
            clientName.getClass();
            String cashierName = (String) ((HashMap) receiptData.get("header")).get("cashierName");
            cashierName.getClass();
            String date = (String) ((HashMap) receiptData.get("header")).get("date");
            date.getClass();
            // Address lines and phone are passed as empty strings since this header has none;
            // voucherNumber fills the slot that code fills in the cash receipt header.
            HeaderGeneralVoucher header =
                    new HeaderGeneralVoucher(title, "", "", "", voucherNumber, station, clientName, cashierName, date);

            String currentVersion = PrintDispatcher.version;
            orderReceipt = new ItemizedReceipt(header, products, currentVersion);
        } catch (Exception e) {
            // Any failure while reading products or header ends here with the exception message
            // appended.
            response.send("{\"code\": 1, \"message\": \"Invalid request. " + Strings.jsonEscaped(e.getMessage()) + "\"}");
            return;
        }

        Context context = this.context;
        if (dataDir == null) {
            dataDir = context.getFilesDir().getAbsolutePath();
        }
        // timeout is already an int defaulted to 0 above, so no further conversion is needed.
        PaymentManager paymentManager = new PaymentManager(context, dataDir, timeout);
        // This print path passes 4 to its listener.
        PrintResultListener listener = new PrintResultListener(this, 4);
        BackgroundTask printTask = new OrderTicketPrinter(context,
                paymentManager.commSetting, printSettings, orderReceipt);
        printTask.listener = listener;
        new Holder(printTask, 16).execute();
    }

    /**
     * Builds a KitchenTicket from a header, products and zone, table and check details and prints
     * it with KitchenTicketPrinter; settings handling matches the itemized receipt handler.
     */
    private final void processCheckPrinter() {

        Object request = this.request.arguments;
        request.getClass();
        HashMap arguments = (HashMap) request;
        Object deviceConfigObj = arguments.get("deviceConfig");
        deviceConfigObj.getClass();
        HashMap deviceConfig =  (HashMap) (deviceConfigObj);
        HashMap settings = (HashMap) arguments.get("settings");
        HashMap receiptData = (HashMap) arguments.get("receiptData");

        int timeout = 0;
        Object timeoutObj = deviceConfig.get("timeout");
        if (timeoutObj != null)
            timeout = (Integer) timeoutObj;

        String dataDir = (String) deviceConfig.get("dataDir");

        ResponseSender response = this.response;

        if (settings == null) {
            response.send("{\"code\": 1, \"message\": \"Invalid request. Param 'settings' must be provided\"}");
            return;
        }
        if (receiptData == null) {
            response.send("{\"code\": 1, \"message\": \"Invalid request. Param 'receiptData' must be provided\"}");
            return;
        }

        PrintJob printSettings;
        try {
            int type = 0;
            Object typeObj = settings.get("type");
            if (typeObj != null)
                type = (Integer) typeObj;
            int typeFace = 1;
            Object typefaceObj = settings.get("typeface");
            if (typefaceObj != null)
                typeFace = (Integer) typefaceObj;
            int greyLevel = 500;
            Object greyLevelObj = settings.get("greyLevel");
            if (greyLevelObj != null)
                greyLevel = (Integer) greyLevelObj;
            int cutMode = 1;
            Object cutModeObj = settings.get("cutMode");
            if (cutModeObj != null)
                cutMode = (Integer) cutModeObj;
            int width = 0;
            Object widthObj = settings.get("width");
            if (widthObj != null)
                width = (Integer) widthObj;
            String macAddress = (String) settings.get("macAddress");

            printSettings = new PrintJob(type, typeFace, greyLevel, cutMode, width, macAddress);
        } catch (Exception e) {
            response.send("{\"code\": 1, \"message\": \"Invalid setting. " + Strings.jsonEscaped(e.getMessage()) + "\"}");
            return;
        }

        if (!printSettings.validate()) {
            response.send("{\"code\": 1, \"message\": \"Invalid setting\"}");
            return;
        }

        KitchenTicket kitchenTicket;
        try {
            // header of check printer
            String title = (String) ((HashMap) receiptData.get("header")).get("title");
            title.getClass();
            String voucherNumber = (String) ((HashMap) receiptData.get("header")).get("voucherNumber");
            voucherNumber.getClass();
            String station = (String) ((HashMap) receiptData.get("header")).get("station");
            station.getClass();
            String clientName = (String) ((HashMap) receiptData.get("header")).get("clientName");
            clientName.getClass();
            String cashierName = (String) ((HashMap) receiptData.get("header")).get("cashierName");
            cashierName.getClass();
            String date = (String) ((HashMap) receiptData.get("header")).get("date");
            date.getClass();
            // The header is built before the products here, the reverse of the itemized handler,
            // so when both are bad the reply describes the header failure.
            HeaderGeneralVoucher header = new HeaderGeneralVoucher(title, "", "", "", voucherNumber, station, clientName, cashierName, date);

            // body of check printer
            ArrayList<ProductVoucher> products = new ArrayList<ProductVoucher>();
            Object bodyObj = receiptData.get("body");
            HashMap body;
            List<HashMap> list;
            if (bodyObj != null) {
                body = (HashMap) bodyObj;
            } else {
                body = null;
            }
            list = body != null ? (List<HashMap>) body.get("products") : null;
            list.getClass();
            for (HashMap item : list) {
                String name = (String) item.get("name");
                name.getClass();
                String detail = (String) item.get("detail");
                detail.getClass();
                String quantity = (String) item.get("quantity");
                quantity.getClass();
                String price = (String) item.get("price");
                price.getClass();
                String discount = (String) item.get("discount");
                discount.getClass();
                String total = (String) item.get("total");
                total.getClass();
                ProductVoucher voucher =
                        new ProductVoucher(name, detail, quantity, price, discount, total);
                products.add(voucher);
            }
            // These four keys are optional: an absent key becomes "" and a present value is
            // converted with toString, so checkNumber 12 becomes "12".
            Object zone = receiptData.get("zoneName");
            String zoneName = zone != null ? zone.toString() : "";
            Object table = receiptData.get("tableName");
            String tableName = table != null ? table.toString() : "";
            Object check = receiptData.get("checkNumber");
            String checkNumber = check != null ? check.toString() : "";
            Object checkLabel = receiptData.get("checkName");
            String checkName = checkLabel != null ? checkLabel.toString() : "";

            String currentVersion = PrintDispatcher.version;
            kitchenTicket = new KitchenTicket(header, zoneName, tableName, checkNumber, checkName, products, currentVersion);
        } catch (Exception e) {
            response.send("{\"code\": 1, \"message\": \"Invalid request. " + Strings.jsonEscaped(e.getMessage()) + "\"}");
            return;
        }

        Context context = this.context;
        if (dataDir == null) {
            dataDir = context.getFilesDir().getAbsolutePath();
        }
        PaymentManager paymentManager = new PaymentManager(context, dataDir, timeout);
        // This print path passes 5 to its listener.
        PrintResultListener listener = new PrintResultListener(this, 5);
        BackgroundTask printTask = new KitchenTicketPrinter(context,
                paymentManager.commSetting, printSettings, kitchenTicket);
        printTask.listener = listener;
        new Holder(printTask, 16).execute();
    }

    /**
     * Same checks, order, defaults and messages as processSale, written as early returns; the only
     * difference in what is sent is the integer 2 given to the MessageListener.
     */
    private final void processSalePaymentRequest() {

        Object request = this.request.arguments;
        request.getClass();
        HashMap arguments = (HashMap) request;
        Object configObj = arguments.get("config");
        configObj.getClass();
        HashMap config =  (HashMap) (configObj);
        HashMap requestObj = (HashMap) arguments.get("request");
        String dataDir = (String) config.get("dataDir");
        Integer timeout = (Integer) config.get("timeout");

        ResponseSender response = this.response;

        if (requestObj == null) {
            response.send("{\"code\": 1, \"message\": \"Invalid request. Request must be provided\"}");
            return;
        }

        Float amount = NumberParser.toFloatOrNull(String.valueOf(requestObj.get("amount")));
        if (amount == null) {
            response.send("{\"code\": 1, \"message\": \"Invalid request. amount is not valid value\"}");
            return;
        } else if (amount.floatValue() <= 0) {
            response.send("{\"code\": 1, \"message\": \"Invalid request. The amount must be greater than 0\"}");
            return;
        }

        Float tipAmount = NumberParser.toFloatOrNull(String.valueOf(requestObj.get("tipAmount")));
        if (tipAmount == null) {
            response.send("{\"code\": 1, \"message\": \"Invalid request. tipAmount is not valid value\"}");
            return;
        }

        if (NumberParser.toFloatOrNull(String.valueOf(requestObj.get("taxAmount"))) == null) {
            response.send("{\"code\": 1, \"message\": \"Invalid request. taxAmount is not valid value\"}");
            return;
        }

        Object invNumObj = requestObj.get("invNum");
        String invNum;
        if (invNumObj != null && invNumObj instanceof String && ((String) invNumObj).toString().length() != 0) {
            invNum = (String) invNumObj;
        } else {
            response.send("{\"code\": 1, \"message\": \"Invalid request. invNum must be provided\"}");
            return;
        }

        String ecrRefNum;
        Object ecrRefNumObj = requestObj.get("ecrRefNum");
        if (ecrRefNumObj == null || !(ecrRefNumObj instanceof String) || ((String) ecrRefNumObj).toString().length() == 0) {
            response.send("{\"code\": 1, \"message\": \"Invalid request. ecrRefNum must be provided\"}");
            return;
        } else {
            ecrRefNum = (String) ecrRefNumObj;
        }

        // prepare request
        AppPaymentRequest paymentRequest = new AppPaymentRequest();
        try {
            Object tenderType = requestObj.get("tenderType");
            tenderType.getClass();
            paymentRequest.tenderType = TypeMapper.toTenderType((Integer) tenderType);
            Object transType = requestObj.get("transType");
            transType.getClass();
            paymentRequest.transactionType = TypeMapper.toTransType((Integer) transType);
            paymentRequest.amount = amount;
            paymentRequest.tipAmount = tipAmount;
            paymentRequest.invNum = invNum;
            paymentRequest.ecrRefNum = ecrRefNum;
        } catch (Exception e) {
            response.send("{\"code\": 1, \"message\": \"Invalid request. " + Strings.jsonEscaped(e.getMessage()) + "\"}");
            return;
        }

        if (!paymentRequest.validate()) {
            ArrayList errors = paymentRequest.errors;
            errors.getClass();
            response.send("{\"code\": 1, \"message\": \"Invalid request. " + Strings.jsonEscaped(Joiner.joinToString(errors, ".\n", null, null, null, 62)) + "\"}");
            return;
        }

        Context context = this.context;
        // Defaults: internal files directory and a timeout of 60000.
        dataDir = (dataDir != null) ? dataDir : context.getFilesDir().getAbsolutePath();
        int timeoutMillis = (timeout != null) ? timeout : 60000;
        PaymentManager paymentManager = new PaymentManager(context, dataDir, timeoutMillis);
        MessageListener listener = new MessageListener(response, 2);
        paymentManager.sendPayment(paymentRequest, listener);
    }

    /**
     * Sends a return request identified by invNum, ecrRefNum and origRefNum; no amount or tip is
     * read from the caller.
     */
    private final void processReturnSalePaymentRequest() {
        Object request = this.request.arguments;
        request.getClass();
        HashMap arguments = (HashMap) request;
        Object configObj = arguments.get("config");
        configObj.getClass();
        HashMap config =  (HashMap) (configObj);
        HashMap requestObj = (HashMap) arguments.get("request");
        String dataDir = (String) config.get("dataDir");
        Integer timeout = (Integer) config.get("timeout");

        ResponseSender response = this.response;

        if (requestObj == null) {
            response.send("{\"code\": 1, \"message\": \"Invalid request. Request must be provided\"}");
            return;
        }

        String invNum;
        Object invNumObj = requestObj.get("invNum");
        if (invNumObj != null && invNumObj instanceof String && ((String) invNumObj).toString().length() != 0) {
            invNum = (String) invNumObj;
        } else {
            response.send("{\"code\": 1, \"message\": \"Invalid request. invNum must be provided\"}");
            return;
        }

        String ecrRefNum;
        Object ecrRefNumObj = requestObj.get("ecrRefNum");
        if (ecrRefNumObj == null || !(ecrRefNumObj instanceof String) || ((String) ecrRefNumObj).toString().length() == 0) {
            response.send("{\"code\": 1, \"message\": \"Invalid request. eCRRefNum must be provided\"}");
            return;
        } else {
            ecrRefNum = (String) ecrRefNumObj;
        }

        String origRefNum;
        // origRefNum follows the same rule as the other two references: it must be a non-empty
        // String, so a numeric value is refused.
        Object origRefNumObj = requestObj.get("origRefNum");
        if (origRefNumObj == null || !(origRefNumObj instanceof String) || ((String) origRefNumObj).toString().length() == 0) {
            response.send("{\"code\": 1, \"message\": \"Invalid request. origRefNum must be provided\"}");
            return;
        } else {
            origRefNum = (String) origRefNumObj;
        }

        // prepare request
        AppPaymentRequest paymentRequest = new AppPaymentRequest();
        try {
            Object tenderType = requestObj.get("tenderType");
            tenderType.getClass();
            paymentRequest.tenderType = TypeMapper.toTenderType((Integer) tenderType);
            Object transType = requestObj.get("transType");
            transType.getClass();
            paymentRequest.transactionType = TypeMapper.toTransType((Integer) transType);
            // amount is fixed at 0 and tipAmount is left unset; what validate then requires of a
            // return is decided inside AppPaymentRequest.
            paymentRequest.amount = 0F;
            paymentRequest.invNum = invNum;
            paymentRequest.ecrRefNum = ecrRefNum;
            paymentRequest.origRefNum = origRefNum;
        } catch (Exception e) {
            response.send("{\"code\": 1, \"message\": \"Invalid request. " + Strings.jsonEscaped(e.getMessage()) + "\"}");
            return;
        }

        if (!paymentRequest.validate()) {
            ArrayList errors = paymentRequest.errors;
            errors.getClass();
            response.send("{\"code\": 1, \"message\": \"Invalid request. " + Strings.jsonEscaped(Joiner.joinToString(errors, ".\n", null, null, null, 62)) + "\"}");
            return;
        }

        Context context = this.context;
        dataDir = (dataDir != null) ? dataDir : context.getFilesDir().getAbsolutePath();
        int timeoutMillis = (timeout != null) ? timeout : 60000;
        PaymentManager paymentManager = new PaymentManager(context, dataDir, timeoutMillis);
        // The listener carries the reply channel and 3.
        MessageListener listener = new MessageListener(response, 3);
        paymentManager.sendPayment(paymentRequest, listener);
    }

    /**
     * Builds OrderData from a header, products, totals and optional cash and card footers and
     * prints it with FullReceiptPrinter.
     */
    private final void processFullReceiptPrintRequest() {

        Object request = this.request.arguments;
        request.getClass();
        HashMap arguments = (HashMap) request;
        Object deviceConfigObj = arguments.get("deviceConfig");
        deviceConfigObj.getClass();
        HashMap deviceConfig =  (HashMap) (deviceConfigObj);
        HashMap settings = (HashMap) arguments.get("settings");
        HashMap receiptData = (HashMap) arguments.get("receiptData");
        // These casts run outside any try, so a non-Integer timeout or non-String dataDir escapes
        // dispatch; both keys may be absent.
        Integer timeout = (Integer) deviceConfig.get("timeout");
        String dataDir = (String) deviceConfig.get("dataDir");

        ResponseSender response = this.response;

        if (settings == null) {
            response.send("{\"code\": 1, \"message\": \"Invalid request. Param 'settings' must be provided\"}");
            return;
        }
        if (receiptData == null) {
            response.send("{\"code\": 1, \"message\": \"Invalid request. Param 'receiptData' must be provided\"}");
            return;
        }

        PrintJob printSettings;
        try {
            int type = 0;
            Object typeObj = settings.get("type");
            if (typeObj != null)
                type = (Integer) typeObj;
            int typeFace = 1;
            Object typefaceObj = settings.get("typeface");
            if (typefaceObj != null)
                typeFace = (Integer) typefaceObj;
            int greyLevel = 500;
            Object greyLevelObj = settings.get("greyLevel");
            if (greyLevelObj != null)
                greyLevel = (Integer) greyLevelObj;
            int cutMode = 1;
            Object cutModeObj = settings.get("cutMode");
            if (cutModeObj != null)
                cutMode = (Integer) cutModeObj;
            int width = 0;
            Object widthObj = settings.get("width");
            if (widthObj != null)
                width = (Integer) widthObj;
            String macAddress = (String) settings.get("macAddress");

            printSettings = new PrintJob(type, typeFace, greyLevel, cutMode, width, macAddress);
        } catch (Exception e) {
            response.send("{\"code\": 1, \"message\": \"Invalid setting. " + Strings.jsonEscaped(e.getMessage()) + "\"}");
            return;
        }

        if (!printSettings.validate()) {
            response.send("{\"code\": 1, \"message\": \"Invalid setting\"}");
            return;
        }

        OrderData orderData;
        try {
            // body of receipt
            ArrayList<ProductVoucher> products = new ArrayList<ProductVoucher>();
            Object bodyObj = receiptData.get("body");
            HashMap body;
            List<HashMap> list;
            if (bodyObj != null) {
                body = (HashMap) bodyObj;
            } else {
                body = null;
            }
            // A missing body or body.products makes getClass throw, caught as Invalid request;
            // each product entry needs all six String fields.
            list = body != null ? (List<HashMap>) body.get("products") : null;
            list.getClass();
            for (HashMap item : list) {
                String name = (String) item.get("name");
                name.getClass();
                String detail = (String) item.get("detail");
                detail.getClass();
                String quantity = (String) item.get("quantity");
                quantity.getClass();
                String price = (String) item.get("price");
                price.getClass();
                String discount = (String) item.get("discount");
                discount.getClass();
                String total = (String) item.get("total");
                total.getClass();
                ProductVoucher voucher =
                        new ProductVoucher(name, detail, quantity, price, discount, total);
                products.add(voucher);
            }

            // header of receipt
            String title = (String) ((HashMap) receiptData.get("header")).get("title");
            title.getClass();
            String address1 = (String) ((HashMap) receiptData.get("header")).get("address1");
            address1.getClass();
            String address2 = (String) ((HashMap) receiptData.get("header")).get("address2");
            address2.getClass();
            String phone = (String) ((HashMap) receiptData.get("header")).get("phone");
            phone.getClass();
            String voucherNumber = (String) ((HashMap) receiptData.get("header")).get("voucherNumber");
            voucherNumber.getClass();
            String station = (String) ((HashMap) receiptData.get("header")).get("station");
            station.getClass();
            String clientName = (String) ((HashMap) receiptData.get("header")).get("clientName");
            clientName.getClass();
            String cashierName = (String) ((HashMap) receiptData.get("header")).get("cashierName");
            cashierName.getClass();
            String date = (String) ((HashMap) receiptData.get("header")).get("date");
            date.getClass();

            HeaderGeneralVoucher header = new HeaderGeneralVoucher(
                    title, address1, address2, phone, voucherNumber, station, clientName, cashierName, date
            );

            // totals of receipt
            String subtotal = (String) ((HashMap) receiptData.get("body")).get("subtotal");
            subtotal.getClass();
            String tax = (String) ((HashMap) receiptData.get("body")).get("tax");
            tax.getClass();
            String tip = (String) ((HashMap) receiptData.get("body")).get("tip");
            tip.getClass();
            String bodyDiscount = (String) ((HashMap) receiptData.get("body")).get("discount");
            bodyDiscount.getClass();
            String bodyTotal = (String) ((HashMap) receiptData.get("body")).get("total");
            bodyTotal.getClass();
            BodyInvoiceVoucher invoiceBody = new BodyInvoiceVoucher(products, subtotal, tax, tip, bodyDiscount, bodyTotal);

            String currentVersion = PrintDispatcher.version;
            // OrderData is created before the footers, which are attached as fields only when
            // their keys are present.
            orderData = new OrderData(header, invoiceBody, currentVersion);

            FooterCashInvoiceVoucher footerCash;
            // A footerCash map, when present, must hold both cash and change as Strings; a
            // footerCash key holding anything other than a map fails the cast and is reported as
            // Invalid request.
            if (receiptData.get("footerCash") != null) {
                String cash = (String) ((HashMap) receiptData.get("footerCash")).get("cash");
                cash.getClass();
                String change = (String) ((HashMap) receiptData.get("footerCash")).get("change");
                change.getClass();
                footerCash = new FooterCashInvoiceVoucher(cash, change);
                orderData.footerCash = footerCash;
            }

            FooterCardInvoiceVoucher footerCard;
            // A footerCard map needs all ten String fields, with the network name read from key
            // athNtwkNm. The cash and card footers are independent, so a request may carry both,
            // one or neither.
            if (receiptData.get("footerCard") != null) {
                String authTitle = (String) ((HashMap) receiptData.get("footerCard")).get("authTitle");
                authTitle.getClass();
                String card = (String) ((HashMap) receiptData.get("footerCard")).get("card");
                card.getClass();
                String cardDate = (String) ((HashMap) receiptData.get("footerCard")).get("date");
                cardDate.getClass();
                String method = (String) ((HashMap) receiptData.get("footerCard")).get("method");
                method.getClass();
                String cardNumber = (String) ((HashMap) receiptData.get("footerCard")).get("cardNumber");
                cardNumber.getClass();
                String cardHolder = (String) ((HashMap) receiptData.get("footerCard")).get("cardHolder");
                cardHolder.getClass();
                String refNumber = (String) ((HashMap) receiptData.get("footerCard")).get("refNumber");
                refNumber.getClass();
                String authNumber = (String) ((HashMap) receiptData.get("footerCard")).get("authNumber");
                authNumber.getClass();
                String networkName = (String) ((HashMap) receiptData.get("footerCard")).get("athNtwkNm");
                networkName.getClass();
                String signature = (String) ((HashMap) receiptData.get("footerCard")).get("signature");
                signature.getClass();
                footerCard = new FooterCardInvoiceVoucher(authTitle, card, cardDate, method, cardNumber, cardHolder, refNumber, authNumber, networkName, signature);
                orderData.footerCard = footerCard;
            }
        } catch (Exception e) {
            // Any failure in products, header, totals or footers ends here with the exception
            // message appended.
            response.send("{\"code\": 1, \"message\": \"Invalid request. " + Strings.jsonEscaped(e.getMessage()) + "\"}");
            return;
        }

        Context context = this.context;
        if (dataDir == null) {
            dataDir = context.getFilesDir().getAbsolutePath();
        }
        // An absent timeout becomes 0 as a long.
        long timeoutMillis = timeout != null ? timeout : 0L;
        PaymentManager paymentManager = new PaymentManager(context, dataDir, timeoutMillis);
        // This print path passes 3 to its listener.
        PrintResultListener listener = new PrintResultListener(this, 3);
        BackgroundTask printTask = new FullReceiptPrinter(context,
                paymentManager.commSetting, printSettings, orderData);
        printTask.listener = listener;
        new Holder(printTask, 16).execute();
    }

    /**
     * Wraps OrderData in a RestaurantInvoiceVoucher with zone, table and check details and prints
     * it with ReceiptPrintTask; it reads the same keys as the full receipt handler plus five table
     * fields.
     */
    private final void processInvoicePrint() {
        Object request = this.request.arguments;
        request.getClass();
        HashMap arguments = (HashMap) request;
        Object deviceConfigObj = arguments.get("deviceConfig");
        deviceConfigObj.getClass();
        HashMap deviceConfig =  (HashMap) (deviceConfigObj);
        HashMap settings = (HashMap) arguments.get("settings");
        HashMap receiptData = (HashMap) arguments.get("receiptData");
        Integer timeout = (Integer) deviceConfig.get("timeout");
        String dataDir = (String) deviceConfig.get("dataDir");

        ResponseSender response = this.response;

        if (settings == null) {
            response.send("{\"code\": 1, \"message\": \"Invalid request. Param 'settings' must be provided\"}");
            return;
        }
        if (receiptData == null) {
            response.send("{\"code\": 1, \"message\": \"Invalid request. Param 'receiptData' must be provided\"}");
            return;
        }

        PrintJob printSettings;
        try {
            int type = 0;
            Object typeObj = settings.get("type");
            if (typeObj != null)
                type = (Integer) typeObj;
            int typeFace = 1;
            Object typefaceObj = settings.get("typeface");
            if (typefaceObj != null)
                typeFace = (Integer) typefaceObj;
            int greyLevel = 500;
            Object greyLevelObj = settings.get("greyLevel");
            if (greyLevelObj != null)
                greyLevel = (Integer) greyLevelObj;
            int cutMode = 1;
            Object cutModeObj = settings.get("cutMode");
            if (cutModeObj != null)
                cutMode = (Integer) cutModeObj;
            int width = 0;
            Object widthObj = settings.get("width");
            if (widthObj != null)
                width = (Integer) widthObj;
            String macAddress = (String) settings.get("macAddress");

            printSettings = new PrintJob(type, typeFace, greyLevel, cutMode, width, macAddress);
        } catch (Exception e) {
            response.send("{\"code\": 1, \"message\": \"Invalid setting. " + Strings.jsonEscaped(e.getMessage()) + "\"}");
            return;
        }

        if (!printSettings.validate()) {
            response.send("{\"code\": 1, \"message\": \"Invalid setting\"}");
            return;
        }

        RestaurantInvoiceVoucher invoice;
        try {      // body of invoice
            ArrayList<ProductVoucher> products = new ArrayList<ProductVoucher>();
            Object bodyObj = receiptData.get("body");
            HashMap body;
            List<HashMap> list;
            if (bodyObj != null) {
                body = (HashMap) bodyObj;
            } else {
                body = null;
            }
            list = body != null ? (List<HashMap>) body.get("products") : null;
            list.getClass();
            for (HashMap item : list) {
                String name = (String) item.get("name");
                name.getClass();
                String detail = (String) item.get("detail");
                detail.getClass();
                String quantity = (String) item.get("quantity");
                quantity.getClass();
                String price = (String) item.get("price");
                price.getClass();
                String discount = (String) item.get("discount");
                discount.getClass();
                String total = (String) item.get("total");
                total.getClass();
                ProductVoucher voucher =
                        new ProductVoucher(name, detail, quantity, price, discount, total);
                products.add(voucher);
            }
            // These five keys are optional but go through String.valueOf, so an absent key becomes
            // the text "null" here, whereas the kitchen-ticket handler uses ""; tableNumber is
            // read only by this handler.
            String zoneName = String.valueOf(receiptData.get("zoneName"));
            String tableName = String.valueOf(receiptData.get("tableName"));
            String tableNumber = String.valueOf(receiptData.get("tableNumber"));
            String checkNumber = String.valueOf(receiptData.get("checkNumber"));
            String checkName = String.valueOf(receiptData.get("checkName"));

            String title = (String) ((HashMap) receiptData.get("header")).get("title");
            title.getClass();
            String address1 = (String) ((HashMap) receiptData.get("header")).get("address1");
            address1.getClass();
            String address2 = (String) ((HashMap) receiptData.get("header")).get("address2");
            address2.getClass();
            String phone = (String) ((HashMap) receiptData.get("header")).get("phone");
            phone.getClass();
            String voucherNumber = (String) ((HashMap) receiptData.get("header")).get("voucherNumber");
            voucherNumber.getClass();
            String station = (String) ((HashMap) receiptData.get("header")).get("station");
            station.getClass();
            String clientName = (String) ((HashMap) receiptData.get("header")).get("clientName");
            clientName.getClass();
            String cashierName = (String) ((HashMap) receiptData.get("header")).get("cashierName");
            cashierName.getClass();
            String date = (String) ((HashMap) receiptData.get("header")).get("date");
            date.getClass();

            HeaderGeneralVoucher header = new HeaderGeneralVoucher(
                    title, address1, address2, phone, voucherNumber, station, clientName, cashierName, date
            );

            // The body map is fetched again for the totals; the product step above has already
            // shown it is present.
            String subtotal = (String) ((HashMap) receiptData.get("body")).get("subtotal");
            subtotal.getClass();
            String tax = (String) ((HashMap) receiptData.get("body")).get("tax");
            tax.getClass();
            String tip = (String) ((HashMap) receiptData.get("body")).get("tip");
            tip.getClass();
            String bodyDiscount = (String) ((HashMap) receiptData.get("body")).get("discount");
            bodyDiscount.getClass();
            String bodyTotal = (String) ((HashMap) receiptData.get("body")).get("total");
            bodyTotal.getClass();
            BodyInvoiceVoucher invoiceBody = new BodyInvoiceVoucher(products, subtotal, tax, tip, bodyDiscount, bodyTotal);

            String currentVersion = PrintDispatcher.version;
            OrderData orderData = new OrderData(header, invoiceBody, currentVersion);
            // The invoice is created before the footers are assigned to orderData, the same object
            // passed to its constructor.
            invoice = new RestaurantInvoiceVoucher(zoneName, tableName, tableNumber, checkNumber, checkName, orderData);

            FooterCashInvoiceVoucher footerCash;
            if (receiptData.get("footerCash") != null) {
                String cash = (String) ((HashMap) receiptData.get("footerCash")).get("cash");
                cash.getClass();
                String change = (String) ((HashMap) receiptData.get("footerCash")).get("change");
                change.getClass();
                 footerCash = new FooterCashInvoiceVoucher(cash, change);
                 orderData.footerCash = footerCash;
            }

            FooterCardInvoiceVoucher footerCard;
            if (receiptData.get("footerCard") != null) {
                String authTitle = (String) ((HashMap) receiptData.get("footerCard")).get("authTitle");
                authTitle.getClass();
                String card = (String) ((HashMap) receiptData.get("footerCard")).get("card");
                card.getClass();
                String cardDate = (String) ((HashMap) receiptData.get("footerCard")).get("date");
                cardDate.getClass();
                String method = (String) ((HashMap) receiptData.get("footerCard")).get("method");
                method.getClass();
                String cardNumber = (String) ((HashMap) receiptData.get("footerCard")).get("cardNumber");
                cardNumber.getClass();
                String cardHolder = (String) ((HashMap) receiptData.get("footerCard")).get("cardHolder");
                cardHolder.getClass();
                String refNumber = (String) ((HashMap) receiptData.get("footerCard")).get("refNumber");
                refNumber.getClass();
                String authNumber = (String) ((HashMap) receiptData.get("footerCard")).get("authNumber");
                authNumber.getClass();
                String networkName = (String) ((HashMap) receiptData.get("footerCard")).get("athNtwkNm");
                networkName.getClass();
                String signature = (String) ((HashMap) receiptData.get("footerCard")).get("signature");
                signature.getClass();
                footerCard = new FooterCardInvoiceVoucher(authTitle, card, cardDate, method, cardNumber, cardHolder, refNumber, authNumber, networkName, signature);
                orderData.footerCard = footerCard;
            }
        } catch (Exception e) {
            // Any failure in products, table fields, header, totals or footers ends here with the
            // exception message appended.
            response.send("{\"code\": 1, \"message\": \"Invalid request. " + Strings.jsonEscaped(e.getMessage()) + "\"}");
            return;
        }

        Context context = this.context;
        if (dataDir == null) {
            dataDir = context.getFilesDir().getAbsolutePath();
        }
        // An absent timeout becomes 0 as a long, as in the other print handlers.
        long timeoutMillis = timeout != null ? timeout : 0L;
        PaymentManager paymentManager = new PaymentManager(context, dataDir, timeoutMillis);
        // This print path passes 6 to its listener.
        PrintResultListener listener = new PrintResultListener(this, 6);
        BackgroundTask printTask = new ReceiptPrintTask(context,
                paymentManager.commSetting, printSettings, invoice);
        printTask.listener = listener;
        new Holder(printTask, 16).execute();
    }
}
