/*
 * Lays out an order ticket for PrintRecordTask.run, which sizes the lines and prints them.
 */
package app.pos;

import android.content.Context;

import com.pax.renvanix.CommSetting;

import app.request.ItemizedReceipt;
import app.request.PrintJob;

/**
 * Prints an order ticket: the header and the ordered items.
 */
public final class OrderTicketPrinter extends PrintRecordTask {
    public final ItemizedReceipt receipt;

    public OrderTicketPrinter(Context context, CommSetting commSetting, PrintJob job, ItemizedReceipt receipt) {
        super(context, commSetting, job);
        this.receipt = receipt;
    }

    @Override
    void layout(Lines out) {
        out.header(receipt.header);
        // items prints quantity and name without prices, then a rule, before version adds its own
        // rule.
        out.items(receipt.products);
        out.version(receipt.version);
    }
}
