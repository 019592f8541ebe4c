package app.request;

/**
 * A full invoice: header and body, and the cash or card footer when the sale was paid that way.
 */
public final class OrderData
{
	public final HeaderGeneralVoucher header;
	public final BodyInvoiceVoucher body;
	public final String version;
	public FooterCashInvoiceVoucher footerCash;
	public FooterCardInvoiceVoucher footerCard;

	public OrderData(HeaderGeneralVoucher header, BodyInvoiceVoucher body, String version)
	{
	    this.header = header;
	    this.body = body;
	    this.version = version;
	}
}
