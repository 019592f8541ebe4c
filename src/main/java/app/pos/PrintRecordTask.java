package app.pos;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.pax.poslink.peripheries.SyncPrintTask;
import com.pax.poslink.peripheries.ProcessResult;
import com.pax.poslink.peripheries.RenvaNixPrinter;
import com.pax.poslink.print.PrintDataConverter;
import com.pax.renvanix.CommSetting;
import com.pax.renvanix.peripheries.RenvaNixBluetoothPrinter;

import java.util.List;

import app.request.BodyInvoiceVoucher;
import app.request.FooterCardInvoiceVoucher;
import app.request.FooterCashInvoiceVoucher;
import app.request.HeaderGeneralVoucher;
import app.request.OrderData;
import app.request.PrintJob;
import app.request.ProductVoucher;
import response.BaseResponse;
import task.BackgroundTask;

/**
 * Lays a record out as print data and prints it, off the main thread, on the printer that the
 * PrintJob names: a Bluetooth printer, or the terminal's own printer over the link of commSetting.
 * The listener then gets the result ({"code":0} when printed, else code 1).
 */
public abstract class PrintRecordTask extends BackgroundTask {
    /** The printable width of the Bluetooth printer, in dots. */
    static final int PAPER_DOTS = 383;

    public final Context context;
    public final CommSetting commSetting;
    public final PrintJob job;
    public BaseResponse result;

    PrintRecordTask(Context context, CommSetting commSetting, PrintJob job) {
        this.context = context;
        this.commSetting = commSetting;
        this.job = job;
    }

    /** Writes the record's lines. */
    abstract void layout(Lines out);

    @Override
    public void run() {
        Typeface typeface = Typeface.create(Typeface.MONOSPACE, job.typeface);
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        paint.setTextSize(PrintDataConverter.TEXT_SIZE);
        // No more characters a line than the paper holds, so that no line breaks in two.
        int fit = (int) (PAPER_DOTS / paint.measureText("0"));
        Lines lines = new Lines(job.width > 0 ? Math.min(job.width, fit) : fit);
        layout(lines);
        String printData = lines.text.substring(0, lines.text.length() - 1);
        RenvaNixPrinter.PrintListener listener = new RenvaNixPrinter.PrintListener() {
            @Override
            public void onSuccess() {
                result = new BaseResponse(ProcessResult.MESSAGE_OK, 0, null);
            }

            @Override
            public void onError(ProcessResult error) {
                result = new BaseResponse(error.message + " (" + error.code + ")", 1, null);
            }
        };

        if (job.type != PrintJob.BLUETOOTH_PRINTER) {
            RenvaNixPrinter terminal = new RenvaNixPrinter();
            terminal.SetCommSetting(commSetting);
            terminal.print(printData, job.cutMode, listener);
            return;
        }
        RenvaNixBluetoothPrinter printer = RenvaNixBluetoothPrinter.getInstance(context).setMacAddress(job.macAddress);
        printer.setTypeFace(typeface);
        printer.setGray(job.greyLevel);
        new SyncPrintTask(printer, listener, printData, job.cutMode).run();
    }

    @Override
    public void onComplete() {
        if (listener != null) {
            listener.onMessage(result);
        }
    }

    /**
     * Print data of a given number of characters per line, each line ending in '\n'; empty values
     * are left out.
     */
    static final class Lines {
        final int width;
        final StringBuilder text = new StringBuilder();

        Lines(int width) {
            this.width = width;
        }

        void line(String value) {
            text.append(value).append('\n');
        }

        void center(String value) {
            if (!value.isEmpty()) {
                line(" ".repeat(Math.max(0, (width - value.length()) / 2)) + value);
            }
        }

        /** The label on the left and the value on the right, on one line when both fit. */
        void pair(String label, String value) {
            if (value.isEmpty()) {
                return;
            }
            int gap = width - label.length() - value.length();
            line(gap > 0 ? label + " ".repeat(gap) + value : label + " " + value);
        }

        void rule() {
            line("-".repeat(width));
        }

        void header(HeaderGeneralVoucher header) {
            center(header.title);
            center(header.address1);
            center(header.address2);
            center(header.phone);
            rule();
            pair("No.", header.voucherNumber);
            pair("Station", header.station);
            pair("Client", header.clientName);
            pair("Cashier", header.cashierName);
            pair("Date", header.date);
            rule();
        }

        /** Products with their prices, as on an invoice. */
        void products(List<ProductVoucher> products) {
            for (ProductVoucher product : products) {
                line(product.name);
                if (!product.detail.isEmpty()) {
                    line("  " + product.detail);
                }
                pair("  " + product.quantity + " x " + product.price, product.total);
                pair("  Discount", product.discount);
            }
            rule();
        }

        /** Products as the kitchen needs them: quantity, name and detail. */
        void items(List<ProductVoucher> products) {
            for (ProductVoucher product : products) {
                line(product.quantity + " x " + product.name);
                if (!product.detail.isEmpty()) {
                    line("    " + product.detail);
                }
            }
            rule();
        }

        void invoice(OrderData order) {
            BodyInvoiceVoucher body = order.body;
            products(body.products);
            pair("Subtotal", body.subtotal);
            pair("Tax", body.tax);
            pair("Tip", body.tip);
            pair("Discount", body.discount);
            pair("TOTAL", body.total);
            FooterCashInvoiceVoucher cash = order.footerCash;
            if (cash != null) {
                rule();
                pair("Cash", cash.cash);
                pair("Change", cash.change);
            }
            FooterCardInvoiceVoucher card = order.footerCard;
            if (card != null) {
                rule();
                center(card.authTitle);
                pair("Card", card.card);
                pair("Date", card.date);
                pair("Method", card.method);
                pair("Number", card.cardNumber);
                pair("Holder", card.cardHolder);
                pair("Ref.", card.refNumber);
                pair("Auth.", card.authNumber);
                pair("Network", card.athNtwkNm);
                pair("Signature", card.signature);
            }
            version(order.version);
        }

        void version(String version) {
            rule();
            center("v" + version);
        }
    }
}
