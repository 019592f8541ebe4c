/*
 * Immutable restaurant wrapper around an order. It holds zone, table name, table number, check
 * number and check name as strings plus an OrderData invoice, and it is compared and hashed over
 * all six fields.
 */
package app.request;

import util.HashUtil;

public final class RestaurantInvoiceVoucher 
{
	public final String zoneName;
	public final String tableName;
	public final String tableNumber;
	public final String checkNumber;
	public final String checkName;
	/**
	 * Equality, hashing and text output for this field come from OrderData's own equals, hashCode
	 * and toString.
	 */
	public final OrderData invoice;
	
	public RestaurantInvoiceVoucher(String zoneName, String tableName, String tableNumber,
			String checkNumber, String checkName, OrderData invoice) 
	{
	    this.zoneName = zoneName;
	    this.tableName = tableName;
	    this.tableNumber = tableNumber;
	    this.checkNumber = checkNumber;
	    this.checkName = checkName;
	    this.invoice = invoice;
	}
	
	public final boolean equals(Object other) 
	{
		if (this != other) 
		{
		    if (other instanceof RestaurantInvoiceVoucher) 
		    {
		    	RestaurantInvoiceVoucher that = (RestaurantInvoiceVoucher) other;
		        // The five string fields are compared before invoice, so a mismatch in table or
		        // check details ends the check without comparing OrderData.
		        if (this.zoneName.equals(that.zoneName) && 
		        	this.tableName.equals(that.tableName) &&
		        	this.tableNumber.equals(that.tableNumber) &&
		        	this.checkNumber.equals(that.checkNumber) &&
		        	this.checkName.equals(that.checkName) &&
		        	this.invoice.equals(that.invoice)) return true;
		    }
		    return false;
		} 
		else 
		{
		    return true;
		}
	}
	
	public final int hashCode() 
	{
	    // Seeds the hash with zoneName's hash times 31, folds in the middle strings through
	    // HashUtil.combineHash with factor 31, and adds invoice's hash last.
	    int result = this.zoneName.hashCode() * 31;
	    result = HashUtil.combineHash(this.tableName, result, 31);
	    result = HashUtil.combineHash(this.tableNumber, result, 31);
	    result = HashUtil.combineHash(this.checkNumber, result, 31);
	    result = HashUtil.combineHash(this.checkName, result, 31);
	    return this.invoice.hashCode() + result;
	}
	
	public String toString()
	{
		return "RestaurantInvoiceVoucherDto(zoneName=" + this.zoneName + ", tableName=" + this.tableName + ", tableNumber=" + this.tableNumber + ", checkNumber=" + this.checkNumber + ", checkName=" + this.checkName + ", invoice=" + this.invoice + ")";
	}
}
