/*
 * Holds what a payment returns as public text fields and nested groups, with no behaviour beyond
 * TaxDetail.unpack, which reads one comma-separated tax entry back into the three fields that the
 * request's TaxDetail writes. Each nested group, list and array is created with the response, so a
 * caller that looks into a group the reply never touched finds empty values, not null. The
 * @ExtDataName keys tie each annotated field to one entry of the reply's additional data by name.
 * PaymentRequest and ManageResponse reuse several of these groups as their own field types.
 */
package com.pax.renvanix;

import com.pax.poslink.internal.model.ExtDataName;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a payment, filled by ExtDataUnpacker from the terminal's reply. Every value is
 * text and starts as "". The nested groups with @ExtDataName fields take the KEY=VALUE entries of
 * the reply's additional data; the report and manage responses and the payment request use the
 * same groups.
 */
public class PaymentResponse {
    public String ResultCode = "";
    public String ResultTxt = "";
    public String AuthCode = "";
    public String ApprovedAmount = "";
    public String AvsResponse = "";
    public String BogusAccountNum = "";
    public String CardType = "";
    public String CvResponse = "";
    public String HostCode = "";
    public String HostResponse = "";
    public String Message = "";
    public String RefNum = "";
    public String RawResponse = "";
    public String RemainingBalance = "";
    public String ExtraBalance = "";
    public String RequestedAmount = "";
    public String Timestamp = "";
    public String EDCType = "";
    public String MaskedPAN = "";
    public String PayloadData = "";
    public String GiftCardType = "";
    public String TransactionRemainingAmount = "";
    public String DebitAccountType = "";
    public String TransactionIntegrityClass = "";
    /**
     * TORResponseInfo has its own GatewayTransactionID for the reversed transaction; the two are
     * separate fields.
     */
    public String GatewayTransactionID = "";
    public String HostDetailedMessage = "";
    public String RetrievalReferenceNumber = "";
    /**
     * PaymentService2000 and AuthorizationResponse share names with PaymentRequest.Original, so a
     * later void or return can pass them back unchanged.
     */
    public String PaymentService2000 = "";
    public String AuthorizationResponse = "";
    public String IssuerResponseCode = "";
    public String ECRTransID = "";
    public String ApprovedTipAmount = "";
    public String ApprovedCashBackAmount = "";
    public String ApprovedMerchantFee = "";
    public String ApprovedTaxAmount = "";
    public String PaymentAccountReferenceID = "";
    public String HostTimeStamp = "";
    public String HostAccount = "";
    public String HostCardType = "";
    public String Track1Data = "";
    public String Track2Data = "";
    public String Track3Data = "";
    public String SigFileName = "";
    public String SignData = "";
    /** The values without a field of their own, as &lt;Name&gt;value&lt;/Name&gt; elements. */
    public String ExtData = "";

    /**
     * Each group is built with the response, so a caller can read, for example, CardInfo.CardBin
     * without a null check even when the reply had no such entry.
     */
    public HostCredentialInfo HostCredentialInfo = new HostCredentialInfo();
    public VASResponseInfo VASResponseInfo = new VASResponseInfo();
    public TORResponseInfo TORResponseInfo = new TORResponseInfo();
    public AddlRspData AddlRspData = new AddlRspData();
    /**
     * A mutable ArrayList starting empty; entries come from TaxDetail.unpack, which returns null
     * for an empty item, so that null has to be dropped before adding.
     */
    public List<TaxDetail> TaxDetails = new ArrayList<>();
    public Restaurant Restaurant = new Restaurant();
    public MultiMerchant MultiMerchant = new MultiMerchant();
    public CardInfo CardInfo = new CardInfo();
    public PaymentTransInfo PaymentTransInfo = new PaymentTransInfo();
    public PaymentEmvTag PaymentEmvTag = new PaymentEmvTag();
    public FleetCard FleetCard = new FleetCard();

    /**
     * HostTID alone; the request side uses HostCredentialInformation with MID and service
     * credentials instead.
     */
    public static class HostCredentialInfo {
        public String HostTID = "";
    }

    /**
     * VASCode and NDEFData are single texts while VASData is an array of items.
     */
    public static class VASResponseInfo {
        public String VASCode = "";
        /**
         * A zero-length array rather than null, so a loop over it runs zero times when no VAS data
         * came back.
         */
        public String[] VASData = new String[0];
        public String NDEFData = "";
    }

    /** Timeout reversal: the reversal the terminal made of a transaction whose reply never came. */
    public static class TORResponseInfo {
        public String RecordType = "";
        public String ReversalTimeStamp = "";
        public String HostResponseCode = "";
        public String HostResponseMessage = "";
        public String HostReferenceNumber = "";
        public String GatewayTransactionID = "";
        /**
         * Values of the reversed transaction; like every amount here, kept as text.
         */
        public String OrigAmount = "";
        public String MaskedPAN = "";
        public String BatchNo = "";
        public String ReversalAuthCode = "";
        public String OrigTransType = "";
        public String OrigTransDateTime = "";
        public String OrigTransAuthCode = "";
    }

    /** The items of ADDLRSPDATA, in the order the terminal sends them. */
    public static class AddlRspData {
        /**
         * EMVTags, the last of the items, is one text and is not split into separate tags here.
         */
        public String ACI = "";
        public String TransID = "";
        public String CardLevelResult = "";
        public String SourceReasonCode = "";
        public String BankNetData = "";
        public String POSEntryModeChg = "";
        public String TranEditErrCode = "";
        public String DiscProcCode = "";
        public String DiscPOSEntry = "";
        public String DiscRespCode = "";
        public String POSData = "";
        public String DiscTransQualifier = "";
        public String DiscNRID = "";
        public String TrnmsnDateTime = "";
        public String OrigSTAN = "";
        public String CVVErrorCode = "";
        public String XCodeResp = "";
        public String AthNtwkID = "";
        public String TermEntryCapablt = "";
        public String POSEntryMode = "";
        public String ServCode = "";
        public String SpendQInd = "";
        public String WltID = "";
        public String LocalDateTime = "";
        public String EMVTags = "";
    }

    /** One tax of a commercial card payment: "type,amount,rate", the form the request sends. */
    public static class TaxDetail extends PaymentRequest.CommercialCard.TaxDetail {
        /** null for an empty entry. */
        public static TaxDetail unpack(String csv) {
            // Only null or "" give null; ",," still yields a TaxDetail whose three values are all
            // "".
            if (csv == null || csv.isEmpty()) {
                return null;
            }
            // The -1 limit keeps empty fields, and the length checks cover short input: "7,250"
            // gives TaxType "7", TaxAmount "250", TaxRate ""; "7" alone fills only TaxType;
            // anything past a third comma is ignored.
            String[] parts = csv.split(",", -1);
            TaxDetail detail = new TaxDetail();
            detail.TaxType = parts[0];
            detail.TaxAmount = parts.length > 1 ? parts[1] : "";
            detail.TaxRate = parts.length > 2 ? parts[2] : "";
            return detail;
        }
    }

    public static class Restaurant {
        /**
         * The annotation value is the additional-data key this field takes, so an entry TABLE=12
         * sets TableNumber to "12"; the key, not the Java name, is what must match.
         */
        @ExtDataName("TABLE")
        public String TableNumber = "";
        @ExtDataName("GUEST")
        public String GuestNumber = "";
        @ExtDataName("TICKET")
        public String TicketNumber = "";
    }

    /**
     * Also held by PaymentRequest and ManageResponse, so one change to its keys affects all three.
     */
    public static class MultiMerchant {
        @ExtDataName("MM_ID")
        public String Id = "";
        @ExtDataName("MM_NAME")
        public String Name = "";
    }

    /**
     * Card values that came as additional data; CardBin and NewCardBin are separate keys and are
     * not derived from MaskedPAN.
     */
    public static class CardInfo {
        @ExtDataName("CARDBIN")
        public String CardBin = "";
        @ExtDataName("NEWCARDBIN")
        public String NewCardBin = "";
        @ExtDataName("PROGRAMTYPE")
        public String ProgramType = "";
    }

    /**
     * Java names often differ from their keys (DISAMT is DiscountAmount, REVERSALSTATUSNUM is
     * ReversalStatus), so renaming a field leaves its mapping alone, while editing an annotation
     * string changes which entry fills it.
     */
    public static class PaymentTransInfo {
        @ExtDataName("DISAMT")
        public String DiscountAmount = "";
        @ExtDataName("CHGAMT")
        public String ChargedAmount = "";
        @ExtDataName("SIGNSTATUS")
        public String SignatureStatus = "";
        @ExtDataName("FPS")
        public String Fps = "";
        @ExtDataName("FPSSIGN")
        public String FpsSignature = "";
        @ExtDataName("FPSRECEIPT")
        public String FpsReceipt = "";
        @ExtDataName("ORIGTIP")
        public String OrigTip = "";
        @ExtDataName("EDCTYPE")
        public String EdcType = "";
        @ExtDataName("TOKEN")
        public String Token = "";
        @ExtDataName("HREF")
        public String HRef = "";
        /**
         * The SN entry here is separate from ManageResponse.SN, which is a field of its own there.
         */
        @ExtDataName("SN")
        public String SN = "";
        /**
         * PRINTLINE1 to PRINTLINE5 are five independent keys; nothing here joins them into one
         * text.
         */
        @ExtDataName("PRINTLINE1")
        public String PrintLine1 = "";
        @ExtDataName("PRINTLINE2")
        public String PrintLine2 = "";
        @ExtDataName("PRINTLINE3")
        public String PrintLine3 = "";
        @ExtDataName("PRINTLINE4")
        public String PrintLine4 = "";
        @ExtDataName("PRINTLINE5")
        public String PrintLine5 = "";
        @ExtDataName("SETTLEMENTDATE")
        public String SettlementDate = "";
        @ExtDataName("HOSTECHODATA")
        public String HostEchoData = "";
        @ExtDataName("PINSTATUSNUM")
        public String PinStatusNum = "";
        @ExtDataName("EWICBENEFITEXPD")
        public String EwicBenefitExpd = "";
        @ExtDataName("EWICBALANCE")
        public String EwicBalance = "";
        @ExtDataName("EWICDETAIL")
        public String EwicDetail = "";
        @ExtDataName("VALCODE")
        public String ValidationCode = "";
        @ExtDataName("USERLANGUAGESTATUS")
        public String UserLanguageStatus = "";
        @ExtDataName("REVERSEDAMT")
        public String ReverseAmount = "";
        @ExtDataName("REVERSALSTATUSNUM")
        public String ReversalStatus = "";
        @ExtDataName("TOKENSN")
        public String TokenSerialNum = "";
        @ExtDataName("GLOBALUID")
        public String GlobalUid = "";
    }

    /**
     * EMV values the reply lists by short key, each kept as the text received; none are decoded
     * here.
     */
    public static class PaymentEmvTag {
        @ExtDataName("TC")
        public String Tc = "";
        @ExtDataName("TVR")
        public String Tvr = "";
        @ExtDataName("AID")
        public String Aid = "";
        @ExtDataName("TSI")
        public String Tsi = "";
        @ExtDataName("ATC")
        public String Atc = "";
        @ExtDataName("APPLAB")
        public String AppLabel = "";
        @ExtDataName("APPPN")
        public String AppPreferName = "";
        @ExtDataName("IAD")
        public String Iad = "";
        @ExtDataName("ARC")
        public String Arc = "";
        @ExtDataName("CID")
        public String Cid = "";
        @ExtDataName("CVM")
        public String Cvm = "";
        @ExtDataName("AC")
        public String Ac = "";
        @ExtDataName("AIP")
        public String Aip = "";
        @ExtDataName("AVN")
        public String Avn = "";
        @ExtDataName("ISSUERAUTHDATA")
        public String IssuerAuthData = "";
        @ExtDataName("CDOL2")
        public String Cdol2 = "";
        @ExtDataName("HRED")
        public String Hred = "";
        @ExtDataName("TACDEFAULT")
        public String TacDefault = "";
        @ExtDataName("TACDENIAL")
        public String TacDenial = "";
        @ExtDataName("TACONLINE")
        public String TacOnline = "";
        @ExtDataName("IACDEFAULT")
        public String IacDefault = "";
        @ExtDataName("IACDENIAL")
        public String IacDenial = "";
        @ExtDataName("IACONLINE")
        public String IacOnline = "";
        @ExtDataName("AUC")
        public String Auc = "";
        @ExtDataName("ARQC")
        public String Arqc = "";
    }

    /**
     * The same group that PaymentRequest.FleetCard holds, so values sent with a request and values
     * returned share keys such as ODOMETER and VEHICLENO.
     */
    public static class FleetCard {
        @ExtDataName("ODOMETER")
        public String Odometer = "";
        @ExtDataName("VEHICLENO")
        public String VehicleNumber = "";
        @ExtDataName("JOBNO")
        public String JobNumber = "";
        @ExtDataName("DRIVERID")
        public String DriverId = "";
        @ExtDataName("EMPLOYEENO")
        public String EmployeeNumber = "";
        @ExtDataName("LICENSENO")
        public String LicenseNumber = "";
        @ExtDataName("JOBID")
        public String JobId = "";
        @ExtDataName("DEPARTMENTNO")
        public String DepartmentNumber = "";
        @ExtDataName("CUSTOMERDATA")
        public String CustomerData = "";
        @ExtDataName("USERID")
        public String UserId = "";
        @ExtDataName("VEHICLEID")
        public String VehicleId = "";
    }
}
