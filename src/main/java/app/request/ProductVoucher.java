/*
 * Immutable voucher line item (name, detail, quantity, price, discount and line total, all
 * strings) with equality and hashing based on the field values.
 */
package app.request;

import util.HashUtil;

public final class ProductVoucher
{
	public final String name;
	public final String detail;
	public final String quantity;
	public final String price;
	public final String discount;
	public final String total;
	
	public ProductVoucher(String name, String detail, String quantity, 
			String price, String discount, String total) 
	{
	    this.name = name;
	    this.detail = detail;
	    this.quantity = quantity;
	    this.price = price;
	    this.discount = discount;
	    this.total = total;
	}
	
	/**
	 * Strings are compared exactly, so a quantity of "2" and one of "2.0" make two different line
	 * items.
	 */
	public final boolean equals(Object other) 
	{
		if (this != other) 
		{
		    if (other instanceof ProductVoucher) 
		    {
		    	ProductVoucher that = (ProductVoucher) other;
		        if (this.name.equals(that.name) && 
		        	this.detail.equals(that.detail) &&
		        	this.quantity.equals(that.quantity) &&
		        	this.price.equals(that.price) &&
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
	    // Seeds the hash with name's hash times 31, folds detail, quantity, price and discount in
	    // through HashUtil.combineHash with factor 31, and adds total's hash. These six fields
	    // match the ones that equals checks.
	    int result = this.name.hashCode() * 31;
	    result = HashUtil.combineHash(this.detail, result, 31);
	    result = HashUtil.combineHash(this.quantity, result, 31);
	    result = HashUtil.combineHash(this.price, result, 31);
	    result = HashUtil.combineHash(this.discount, result, 31);
	    return this.total.hashCode() + result;
	}
	
	public String toString()
	{
		return "ProductVoucherDto(name=" + this.name + ", detail=" + this.detail + ", quantity=" + this.quantity + ", price=" + this.price + ", discount=" + this.discount + ", total=" + this.total + ")";
	}
}
