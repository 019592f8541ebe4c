/*
 * Holds a payment request's fields and checks three of them, adding one message to errors for each
 * failed check and returning false if any check failed.
 */
package app.request;

import java.util.ArrayList;

public final class AppPaymentRequest 
{
    /**
     * validate() only appends to this list and nothing here clears it, so calling validate twice
     * on the same bad request lists each message twice.
     */
    public final ArrayList errors = new ArrayList();
    
    public String merchantId;
    public String terminalId;
    public int tenderType;
    public int transactionType;
    public Float amount;
    public Float tipAmount;
    public String ecrRefNum;
    public String invNum;
    public String origRefNum;
    
    public final boolean validate() 
    {
        boolean isValid = true;
        // Only codes 0 and 1 are rejected; any other int passes, negative values included.
        if(tenderType == 0 || tenderType == 1)
        {
            isValid = false;
            this.errors.add("TenderType is not valid");
        }
        
        if(transactionType == 0 || transactionType == 1)
        {
            isValid = false;
            this.errors.add("TransactionType is not valid");
        }
        
        if(transactionType == 3)
        {
            
        }
        
        // Null or empty fails, but a string of spaces passes this check.
        if(ecrRefNum == null || ecrRefNum.equals(""))
        {
            isValid = false;
            this.errors.add("ECRRefNum is required");
        }
        // Every check runs even after an earlier one fails, so errors can hold up to three
        // messages.
        return isValid;
    }
}
