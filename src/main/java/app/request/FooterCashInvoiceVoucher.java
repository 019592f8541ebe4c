package app.request;

/**
 * Immutable pair of cash tendered and change, both strings, compared and hashed by value.
 */
public final class FooterCashInvoiceVoucher
{
	public final String cash;
	public final String change;
	
	public FooterCashInvoiceVoucher(String cash, String change) 
	{
	    this.cash = cash;
	    this.change = change;
	}
	
	public final boolean equals(Object other) 
	{
		if (this != other) 
		{
		    if (other instanceof FooterCashInvoiceVoucher) 
		    {
		    	FooterCashInvoiceVoucher that = (FooterCashInvoiceVoucher) other;
		        if (this.cash.equals(that.cash) && 
		        	this.change.equals(that.change)) return true;
		    }
		    return false;
		} 
		else 
		{
		    return true;
		}
	}
	
	/**
	 * With cash "a" (hash 97) and change "b" (hash 98), the result is 97*31 + 98 = 3105.
	 */
	public final int hashCode() 
	{
	    int result = this.cash.hashCode() * 31;
	    return this.change.hashCode() + result;
	}
	
	public String toString()
	{
		return "FooterCashInvoiceVoucherDto(cash=" + this.cash + ", change=" + this.change + ")";
	}
}
