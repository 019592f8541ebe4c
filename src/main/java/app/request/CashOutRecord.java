package app.request;

/**
 * A cash in or cash out record: the header, the record type (as sent by the caller), amount, date,
 * reason, the employee and the app version printed at the foot.
 */
public final class CashOutRecord
{
	public final HeaderGeneralVoucher header;
	public final int type;
	public final String amount;
	public final String date;
	public final String reason;
	public final String employeeName;
	public final String version;

	public CashOutRecord(HeaderGeneralVoucher header, int type, String amount, String date,
			String reason, String employeeName, String version)
	{
	    this.header = header;
	    this.type = type;
	    this.amount = amount;
	    this.date = date;
	    this.reason = reason;
	    this.employeeName = employeeName;
	    this.version = version;
	}
}
