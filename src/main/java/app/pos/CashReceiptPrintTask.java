/*
 * Lays out a cash record for PrintRecordTask.run, which sizes the lines, calls layout and prints
 * what it wrote on the job's printer.
 */
package app.pos;

import android.content.Context;

import com.pax.renvanix.CommSetting;

import app.request.CashOutRecord;
import app.request.PrintJob;

/**
 * Prints a cash in or cash out record.
 */
public final class CashReceiptPrintTask extends PrintRecordTask {
    public final CashOutRecord record;

    public CashReceiptPrintTask(Context context, CommSetting commSetting, PrintJob job, CashOutRecord record) {
        super(context, commSetting, job);
        this.record = record;
    }

    @Override
    void layout(Lines out) {
        out.header(record.header);
        // String.valueOf makes the type never empty, so this line always prints. pair leaves out
        // each of the string fields below when it is empty.
        out.pair("Type", String.valueOf(record.type));
        out.pair("Amount", record.amount);
        out.pair("Date", record.date);
        out.pair("Reason", record.reason);
        out.pair("Employee", record.employeeName);
        out.version(record.version);
    }
}
