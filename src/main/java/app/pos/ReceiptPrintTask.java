/*
 * Lays out a restaurant invoice for PrintRecordTask.run: the wrapped invoice's header, the table
 * details, then the invoice's body and footers.
 */
package app.pos;

import android.content.Context;

import com.pax.renvanix.CommSetting;

import app.request.PrintJob;
import app.request.RestaurantInvoiceVoucher;

/**
 * Prints a restaurant invoice: the full receipt with its zone, table and check.
 */
public final class ReceiptPrintTask extends PrintRecordTask {
    public final RestaurantInvoiceVoucher invoice;

    public ReceiptPrintTask(Context context, CommSetting commSetting, PrintJob job, RestaurantInvoiceVoucher invoice) {
        super(context, commSetting, job);
        this.invoice = invoice;
    }

    @Override
    void layout(Lines out) {
        // The header comes from the wrapped invoice. invoice below prints only the body and
        // footers, so the header is not printed twice.
        out.header(invoice.invoice.header);
        out.pair("Zone", invoice.zoneName);
        out.pair("Table", invoice.tableName);
        // Table name and table number are separate lines; either is dropped when empty.
        out.pair("Table no.", invoice.tableNumber);
        out.pair("Check", invoice.checkNumber);
        out.pair("Name", invoice.checkName);
        out.rule();
        out.invoice(invoice.invoice);
    }
}
