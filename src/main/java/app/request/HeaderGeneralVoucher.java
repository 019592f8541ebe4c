/*
 * Immutable header block of a voucher: title, two address lines, phone, voucher number, station,
 * client name, cashier name and date, all strings. Equality, hashing and text output are all based
 * on the nine field values.
 */
package app.request;

import util.HashUtil;

public final class HeaderGeneralVoucher 
{
	public final String title;
	public final String address1;
	public final String address2;
	public final String phone;
	public final String voucherNumber;
	public final String station;
	public final String clientName;
	public final String cashierName;
	public final String date;
	
	public HeaderGeneralVoucher(String title, String address1, String address2, String phone,
			String voucherNumber, String station, String clientName, String cashierName, 
			String date) 
	{
	    this.title = title;
	    this.address1 = address1;
	    this.address2 = address2;
	    this.phone = phone;
	    this.voucherNumber = voucherNumber;
	    this.station = station;
	    this.clientName = clientName;
	    this.cashierName = cashierName;
	    this.date = date;
	}
	
	/**
	 * Returns true for the same object, or for another HeaderGeneralVoucher whose nine fields all
	 * match by equals, checked from title to date. Each field is dereferenced, so every one is
	 * expected to be non-null.
	 */
	public final boolean equals(Object other) 
	{
		if (this != other) 
		{
		    if (other instanceof HeaderGeneralVoucher) 
		    {
		    	HeaderGeneralVoucher that = (HeaderGeneralVoucher) other;
		        if (this.title.equals(that.title) && 
		        	this.address1.equals(that.address1) &&
		        	this.address2.equals(that.address2) &&
		        	this.phone.equals(that.phone) &&
		        	this.voucherNumber.equals(that.voucherNumber) &&
		        	this.station.equals(that.station) &&
		        	this.clientName.equals(that.clientName) &&
		        	this.cashierName.equals(that.cashierName) &&
		        	this.date.equals(that.date)) return true;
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
	    // Seeds the hash with title's hash times 31, folds the seven middle fields in through
	    // HashUtil.combineHash with factor 31, and adds date's hash at the end. These are exactly
	    // the fields that equals checks, which keeps equal headers on equal hashes.
	    int result = this.title.hashCode() * 31;
	    result = HashUtil.combineHash(this.address1, result, 31);
	    result = HashUtil.combineHash(this.address2, result, 31);
	    result = HashUtil.combineHash(this.phone, result, 31);
	    result = HashUtil.combineHash(this.voucherNumber, result, 31);
	    result = HashUtil.combineHash(this.station, result, 31);
	    result = HashUtil.combineHash(this.clientName, result, 31);
	    result = HashUtil.combineHash(this.cashierName, result, 31);
	    return this.date.hashCode() + result;
	}
	
	public String toString()
	{
		// Prints every field in declaration order under the label HeaderGeneralVoucherDto.
		return "HeaderGeneralVoucherDto(title=" + this.title + ", address1=" + this.address1 + ", address2=" + this.address2 + ", phone=" + this.phone + ", voucherNumber=" + this.voucherNumber + ", station=" + this.station + ", clientName=" + this.clientName + ", cashierName=" + this.cashierName + ", date=" + this.date + ")"; 
	}
}
