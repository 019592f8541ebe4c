/*
 * Holds one report reply as public fields that a caller reads after they are set; the class has no
 * methods, so nothing checks or converts the values. The nested holders are created with the
 * object, so a reader can reach AVSInformation.ZipCode or CardInfo without a null check until
 * something assigns null. There is a count and amount field for each brand in
 * RenvaNixCommon.cardTypeNames except OTHER.
 */
package com.pax.renvanix;

/**
 * The result of a report, filled by ReportUnpacker: the totals per tender and per card brand
 * (counts and amounts in cents, as text), or one transaction record of the batch. Every value
 * starts as "". ExtData holds the values without a field of their own and TransTotal the totals
 * per transaction type, both as &lt;Name&gt;value&lt;/Name&gt; elements.
 */
public class ReportResponse {
    /**
     * Holds "000000" when the terminal reports success, the same code ProcessBase.checkNeedAbort
     * compares against.
     */
    public String ResultCode = "";
    public String ResultTxt = "";
    public String EDCType = "";
    public String TotalRecord = "";
    public String RecordNumber = "";
    public String PaymentType = "";
    public String OrigPaymentType = "";
    public String HostTraceNum = "";
    public String BatchNum = "";
    public String AuthCode = "";
    public String HostCode = "";
    public String HostResponse = "";
    public String Message = "";
    public String ApprovedAmount = "";
    public String RemainingBalance = "";
    public String ExtraBalance = "";
    public String BogusAccountNum = "";
    public String CardType = "";
    public String CvResponse = "";
    public String RefNum = "";
    public String ECRRefNum = "";
    public String Timestamp = "";
    public String ClerkID = "";
    public String ShiftID = "";
    public String ReportType = "";
    /**
     * The seven tender pairs come in the order RenvaNix.unpackBatch reads its "="-separated lists:
     * credit, debit, EBT, gift, loyalty, cash, check.
     */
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
    /**
     * A brand code n names cardTypeNames entry n - 1, so code 3 gives entry 2, AMEX, whose values
     * belong in AMEXCount and AMEXAmount.
     */
    public String VisaCount = "";
    public String MasterCardCount = "";
    public String AMEXCount = "";
    public String DinersCount = "";
    public String DiscoverCount = "";
    public String JCBCount = "";
    public String enRouteCount = "";
    public String ExtendedCount = "";
    public String VisaAmount = "";
    public String MasterCardAmount = "";
    public String AMEXAmount = "";
    public String DinersAmount = "";
    public String DiscoverAmount = "";
    public String JCBAmount = "";
    public String enRouteAmount = "";
    public String ExtendedAmount = "";
    /**
     * The fleet brands are cardTypeNames entries 8 to 15 (codes 9 to 16), VISAFLEET through
     * WRIGHTEXPRESS.
     */
    public String VisaFleetCount = "";
    public String MasterCardFleetCount = "";
    public String FleetOneCount = "";
    public String FleetwideCount = "";
    public String FuelmanCount = "";
    public String GascardCount = "";
    public String VoyagerCount = "";
    public String WrightExpressCount = "";
    public String VisaFleetAmount = "";
    public String MasterCardFleetAmount = "";
    public String FleetOneAmount = "";
    public String FleetwideAmount = "";
    public String FuelmanAmount = "";
    public String GascardAmount = "";
    public String VoyagerAmount = "";
    public String WrightExpressAmount = "";
    public String InvNum = "";
    public String TransactionIdentifier = "";
    public String TransactionRemainingAmount = "";
    public String GiftCardType = "";
    public String DebitAccountType = "";
    public String TransactionIntegrityClass = "";
    public String GatewayTransactionID = "";
    public String HostDetailedMessage = "";
    public String RetrievalReferenceNumber = "";
    public String PaymentService2000 = "";
    public String AuthorizationResponse = "";
    public String IssuerResponseCode = "";
    public String ECRTransID = "";
    public String ApprovedTipAmount = "";
    public String ApprovedCashBackAmount = "";
    public String ApprovedMerchantFee = "";
    public String ApprovedTaxAmount = "";
    public String PaymentAccountReferenceID = "";
    /**
     * These are cardTypeNames entries 16 to 19; code 99 names OTHER, entry 20, which has no count
     * or amount field here.
     */
    public String InteracCount = "";
    public String CUPCount = "";
    public String MaestroCount = "";
    public String SinclairCount = "";
    public String InteracAmount = "";
    public String CUPAmount = "";
    public String MaestroAmount = "";
    public String SinclairAmount = "";
    public String HostTimeStamp = "";
    public String HostAccount = "";
    public String HostCardType = "";
    /**
     * RenvaNixCommon.readFromExt(ExtData, key) returns the text between <key> and the first </key>
     * after it, or "" when either tag is missing.
     */
    public String ExtData = "";
    /**
     * Uses the same element format, so readFromExt also reads the total of one transaction type
     * from it.
     */
    public String TransTotal = "";

    public AVSInformation AVSInformation = new AVSInformation();
    public MOTOECommerce MOTOECommerce = new MOTOECommerce();
    /**
     * These holders reuse PaymentResponse's nested classes, so a field added to one of them
     * appears in both responses.
     */
    public PaymentResponse.TORResponseInfo TORResponseInfo = new PaymentResponse.TORResponseInfo();
    public PaymentResponse.AddlRspData AddlRspData = new PaymentResponse.AddlRspData();
    public PaymentResponse.Restaurant Restaurant = new PaymentResponse.Restaurant();
    public PaymentResponse.MultiMerchant MultiMerchant = new PaymentResponse.MultiMerchant();
    public PaymentResponse.CardInfo CardInfo = new PaymentResponse.CardInfo();
    /**
     * Named ReportTransInfo and ReportEmvTag here although the types are PaymentResponse's
     * PaymentTransInfo and PaymentEmvTag.
     */
    public PaymentResponse.PaymentTransInfo ReportTransInfo = new PaymentResponse.PaymentTransInfo();
    public PaymentResponse.PaymentEmvTag ReportEmvTag = new PaymentResponse.PaymentEmvTag();
    public PaymentResponse.FleetCard FleetCard = new PaymentResponse.FleetCard();

    /**
     * Unlike the holders above, AVS and MOTO/e-commerce data use classes of this type, with every
     * field starting as "".
     */
    public static class AVSInformation {
        public String AVSApprovalCode = "";
        public String AVSMessage = "";
        public String ZipCode = "";
        public String Address = "";
        public String Address2 = "";
    }

    public static class MOTOECommerce {
        public String MOTOECommerceMode = "";
        public String TransactionType = "";
        public String SecureType = "";
        public String OrderNumber = "";
        public String Installments = "";
        public String CurrentInstallment = "";
    }
}
