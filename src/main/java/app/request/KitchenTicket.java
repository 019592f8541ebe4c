/*
 * Holds a kitchen ticket's data, all set once in the constructor. KitchenTicketPrinter reads these
 * fields to lay the ticket out.
 */
package app.request;

import java.util.ArrayList;

/**
 * A kitchen ticket for a restaurant table: zone, table, check and the ordered products.
 */
public final class KitchenTicket
{
	public final HeaderGeneralVoucher header;
	public final String zoneName;
	public final String tableName;
	public final String checkNumber;
	public final String checkName;
	/**
	 * Printed by quantity and name, with the detail when present; the prices on these entries are
	 * not used on the ticket.
	 */
	public final ArrayList<ProductVoucher> products;
	/**
	 * Printed at the foot as the text after a "v".
	 */
	public final String version;

	public KitchenTicket(HeaderGeneralVoucher header, String zoneName, String tableName,
			String checkNumber, String checkName, ArrayList<ProductVoucher> products, String version)
	{
	    this.header = header;
	    this.zoneName = zoneName;
	    this.tableName = tableName;
	    this.checkNumber = checkNumber;
	    this.checkName = checkName;
	    this.products = products;
	    this.version = version;
	}
}
