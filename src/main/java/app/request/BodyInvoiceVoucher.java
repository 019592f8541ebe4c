/*
 * Immutable body of an invoice voucher: a product list and the subtotal, tax, tip, discount and
 * total, all as strings, with equality, hashing and text output based on the field values.
 */
package app.request;

import util.HashUtil;

import java.util.ArrayList;

public final class BodyInvoiceVoucher
{
	public final ArrayList products;
	public final String subtotal;
	public final String tax;
	public final String tip;
	public final String discount;
	public final String total;
	
	public BodyInvoiceVoucher(ArrayList products, String subtotal,
			String tax, String tip, String discount, String total) 
	{
	    this.products = products;
	    this.subtotal = subtotal;
	    this.tax = tax;
	    this.tip = tip;
	    this.discount = discount;
	    this.total = total;
	}
	
	/**
	 * Returns true for the same object, or for another BodyInvoiceVoucher whose six fields all
	 * match by equals. The list comparison depends on element order and on each element's equals.
	 * Every field is dereferenced, so each must be non-null.
	 */
	public final boolean equals(Object other) 
	{
		if (this != other) 
		{
		    if (other instanceof BodyInvoiceVoucher) 
		    {
		    	BodyInvoiceVoucher that = (BodyInvoiceVoucher) other;
		        if (this.products.equals(that.products) && 
		        	this.subtotal.equals(that.subtotal) &&
		        	this.tax.equals(that.tax) &&
		        	this.tip.equals(that.tip) &&
		        	this.discount.equals(that.discount) &&
		        	this.total.equals(that.total)) return true;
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
	    // Seeds the hash with the products hash times 31, passes the four middle strings through
	    // HashUtil.combineHash with factor 31 in declaration order, then adds total's hash. All
	    // six fields that equals compares feed the hash, so equal vouchers get equal hashes.
	    int result = this.products.hashCode() * 31;
	    result = HashUtil.combineHash(this.subtotal, result, 31);
	    result = HashUtil.combineHash(this.tax, result, 31);
	    result = HashUtil.combineHash(this.tip, result, 31);
	    result = HashUtil.combineHash(this.discount, result, 31);
	    return this.total.hashCode() + result;
	}
	
	public String toString()
	{
		return "BodyInvoiceVoucherDto(products=" + this.products + ", subtotal=" + this.subtotal + ", tax=" + this.tax + ", tip=" + this.tip + ", discount=" + this.discount + ", total=" + this.total + ")";
	}
}
