package com.pax.renvanix;

/**
 * The result of a batch close: the batch number, the count and the total (in cents) of the
 * transactions approved since the last close, then the same per tender. Every value starts as "".
 */
public class BatchResponse {
    public String ResultCode = "";
    public String ResultTxt = "";
    public String BatchNum = "";
    public String TotalCount = "";
    public String TotalAmount = "";
    public String Timestamp = "";
    public String CreditCount = "";
    public String CreditAmount = "";
    public String DebitCount = "";
    public String DebitAmount = "";
    public String EBTCount = "";
    public String EBTAmount = "";
    public String GiftCount = "";
    public String GiftAmount = "";
    public String LoyaltyCount = "";
    public String LoyaltyAmount = "";
    public String CashCount = "";
    public String CashAmount = "";
    public String CHECKCount = "";
    public String CHECKAmount = "";
}
