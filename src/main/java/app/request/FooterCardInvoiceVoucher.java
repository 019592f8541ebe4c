/*
 * Immutable card-payment footer of an invoice voucher: authorization title, card, date, method,
 * card number, cardholder, reference and authorization numbers, network name and signature.
 * Equality, hashing and text output are all based on the field values.
 */
package app.request;

import util.HashUtil;

public final class FooterCardInvoiceVoucher
{
	public final String authTitle;
	public final String card;
	public final String date;
	public final String method;
	public final String cardNumber;
	public final String cardHolder;
	
	public final String refNumber;
	public final String authNumber;
	public final String athNtwkNm;
	
	public final String signature;
	
	public FooterCardInvoiceVoucher(String authTitle, String card, String date, String method, 
			String cardNumber, String cardHolder, String refNumber, String authNumber,
			String athNtwkNm, String signature) 
	{
	    this.authTitle = authTitle;
	    this.card = card;
	    this.date = date;
	    this.method = method;
	    this.cardNumber = cardNumber;
	    this.cardHolder = cardHolder;
	    this.refNumber = refNumber;
	    this.authNumber = authNumber;
	    this.athNtwkNm = athNtwkNm;
	    this.signature = signature;
	}
	
	/**
	 * Returns true for the same object. Otherwise the other object must be a
	 * FooterCardInvoiceVoucher whose ten fields all match by equals, and comparison stops at the
	 * first mismatch. Each field is dereferenced, so all must be non-null.
	 */
	public final boolean equals(Object other) 
	{
		if (this != other) 
		{
		    if (other instanceof FooterCardInvoiceVoucher) 
		    {
		    	FooterCardInvoiceVoucher that = (FooterCardInvoiceVoucher) other;
		        if (this.authTitle.equals(that.authTitle) && 
		        	this.card.equals(that.card) &&
		        	this.date.equals(that.date) &&
		        	this.method.equals(that.method) &&
		        	this.cardNumber.equals(that.cardNumber) &&
		        	this.cardHolder.equals(that.cardHolder) &&
		        	this.refNumber.equals(that.refNumber) &&
		        	this.authNumber.equals(that.authNumber) &&
		        	this.athNtwkNm.equals(that.athNtwkNm) &&
		        	this.signature.equals(that.signature)) return true;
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
	    // Hashes the same ten fields that equals compares. authTitle's hash times 31 is the seed,
	    // the eight middle fields pass through HashUtil.combineHash with factor 31 in declaration
	    // order, and signature's hash is added last. Reordering these lines changes every hash
	    // value but keeps equal objects on equal hashes.
	    int result = this.authTitle.hashCode() * 31;
	    result = HashUtil.combineHash(this.card, result, 31);
	    result = HashUtil.combineHash(this.date, result, 31);
	    result = HashUtil.combineHash(this.method, result, 31);
	    result = HashUtil.combineHash(this.cardNumber, result, 31);
	    result = HashUtil.combineHash(this.cardHolder, result, 31);
	    result = HashUtil.combineHash(this.refNumber, result, 31);
	    result = HashUtil.combineHash(this.authNumber, result, 31);
	    result = HashUtil.combineHash(this.athNtwkNm, result, 31);
	    return this.signature.hashCode() + result;
	}
	
	/**
	 * The label reads FooterCardInvoiceVoucherDto rather than the class name, and the fields
	 * appear in constructor order.
	 */
	public String toString()
	{
		return "FooterCardInvoiceVoucherDto(authTitle=" + this.authTitle + ", card=" + this.card + ", date=" + this.date + ", method=" + this.method + ", cardNumber=" + this.cardNumber + ", cardHolder=" + this.cardHolder + ", refNumber=" + refNumber + ""
				+ ", authNumber=" + this.authNumber + ", athNtwkNm=" + this.athNtwkNm + ", signature=" + this.signature + ")";
	}
}
