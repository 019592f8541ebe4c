/*
 * Lays out a kitchen ticket. PrintRecordTask.run supplies the line width, then prints what layout
 * wrote on the printer that the job names.
 */
package app.pos;

import android.content.Context;

import com.pax.renvanix.CommSetting;

import app.request.KitchenTicket;
import app.request.PrintJob;

/**
 * Prints a kitchen ticket: the header, zone, table and check, and the ordered items.
 */
public final class KitchenTicketPrinter extends PrintRecordTask {
    public final KitchenTicket ticket;

    public KitchenTicketPrinter(Context context, CommSetting commSetting, PrintJob job, KitchenTicket ticket) {
        super(context, commSetting, job);
        this.ticket = ticket;
    }

    @Override
    void layout(Lines out) {
        out.header(ticket.header);
        // pair leaves out each of these lines when its value is empty, so a ticket without a zone
        // or check name just has fewer lines.
        out.pair("Zone", ticket.zoneName);
        out.pair("Table", ticket.tableName);
        out.pair("Check", ticket.checkNumber);
        out.pair("Name", ticket.checkName);
        // Separates the table details from the items; items closes with a rule of its own.
        out.rule();
        out.items(ticket.products);
        out.version(ticket.version);
    }
}
