package app.request;

import java.util.ArrayList;

/**
 * An order ticket: the header and the ordered products.
 */
public final class ItemizedReceipt
{
	public final HeaderGeneralVoucher header;
	public final ArrayList<ProductVoucher> products;
	public final String version;

	public ItemizedReceipt(HeaderGeneralVoucher header, ArrayList<ProductVoucher> products, String version)
	{
	    this.header = header;
	    this.products = products;
	    this.version = version;
	}
}
