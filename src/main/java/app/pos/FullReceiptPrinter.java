package app.pos;

import android.content.Context;

import com.pax.renvanix.CommSetting;

import app.request.OrderData;
import app.request.PrintJob;

/**
 * Prints a full receipt: header, products, totals and the cash or card footer.
 */
public final class FullReceiptPrinter extends PrintRecordTask {
    public final OrderData order;

    public FullReceiptPrinter(Context context, CommSetting commSetting, PrintJob job, OrderData order) {
        super(context, commSetting, job);
        this.order = order;
    }

    @Override
    void layout(Lines out) {
        out.header(order.header);
        out.invoice(order);
    }
}
