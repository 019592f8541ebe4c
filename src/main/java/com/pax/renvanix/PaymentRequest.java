/*
 * Carries everything a payment request can set, as public fields grouped into nested classes that
 * are built with the object, so a caller fills only the values a transaction needs and leaves the
 * rest at their defaults. Restaurant, FleetCard and MultiMerchant reuse PaymentResponse's
 * annotated groups, while the commercial card, auto rental and lodging groups hold repeating items
 * in lists. The only behaviour is TaxDetail.toCsvString, whose text
 * PaymentResponse.TaxDetail.unpack reads back.
 */
package com.pax.renvanix;

import java.util.ArrayList;
import java.util.List;

/**
 * A payment to run on the terminal, as PaymentPacker reads it. TenderType is a row of
 * RenvaNixCommon.TENDER_TYPE_CODE (1 credit, 2 debit ...) and TransType a transaction type code
 * (1 sale, 2 return, 16 void ...); -1 is "not set". Amounts are in cents. ExtData carries further
 * values as &lt;Name&gt;value&lt;/Name&gt;.
 */
public class PaymentRequest {
    public int TenderType = -1;
    public int TransType = -1;
    public String Amount = "";
    public String TipAmt = "";
    public String CashBackAmt = "";
    public String SurchargeAmt = "";
    public String TaxAmt = "";
    public String FuelAmt = "";
    public String ServiceFee = "";
    public String GiftCardType = "";
    public String CVVBypassReason = "";
    public String GiftTenderType = "";
    public String ECRRefNum = "";
    public String InvNum = "";
    public String AuthCode = "";
    public String OrigRefNum = "";
    public String ECRTransID = "";
    public String OrigECRRefNum = "";
    public String OrigTraceNum = "";
    public String Zip = "";
    public String Street = "";
    public String Street2 = "";
    public String ClerkID = "";
    public String PONum = "";
    public String ContinuousScreen = "";
    public String PayloadData = "";
    public String ExtData = "";

    public PaymentResponse.Restaurant Restaurant = new PaymentResponse.Restaurant();
    public HostGateWay HostGateWay = new HostGateWay();
    public TransactionBehavior TransactionBehavior = new TransactionBehavior();
    public Original Original = new Original();
    public PaymentResponse.FleetCard FleetCard = new PaymentResponse.FleetCard();
    public PaymentResponse.MultiMerchant MultiMerchant = new PaymentResponse.MultiMerchant();
    public CommercialCard CommercialCard = new CommercialCard();
    public HostCredentialInformation HostCredentialInformation = new HostCredentialInformation();
    public AutoRentalInfo AutoRentalInfo = new AutoRentalInfo();
    /**
     * The auto rental and lodging groups start empty like the rest; a sale that is neither leaves
     * them untouched.
     */
    public LodgingInfo LodgingInfo = new LodgingInfo();

    /** Gateway values sent as additional data (fields with @ExtDataName); it has none of its own. */
    public static class HostGateWay {
    }

    /**
     * ForceDuplicate is the only behaviour flag; like every flag here it is text, not a boolean.
     */
    public static class TransactionBehavior {
        public String ForceDuplicate = "";
    }

    /** The transaction a return, void or adjustment refers to. */
    public static class Original {
        /**
         * PaymentResponse has fields with these same names, so values from the original
         * transaction's response can be copied across one for one.
         */
        public String PaymentService2000 = "";
        public String AuthorizationResponse = "";
        public String TransactionIdentifier = "";
    }

    public static class HostCredentialInformation {
        public String MID = "";
        public String ServiceUser = "";
        public String ServicePassword = "";
    }

    public static class CommercialCard {
        public String PONumber = "";
        public String CustomerCode = "";
        public String TaxExempt = "";
        public String TaxExemptID = "";
        public String MerchantTaxID = "";
        public String DestinationZipCode = "";
        public String ProductDescription = "";
        public String ShipFromZipCode = "";
        public String DestinationCountryCode = "";
        public String SummaryCommodityCode = "";
        public String DiscountAmount = "";
        public String FreightAmount = "";
        public String DutyAmount = "";
        /**
         * Dates and times across these groups are kept as text in whatever form the caller sets;
         * nothing here parses them.
         */
        public String OrderDate = "";
        public String ShippingCompany = "";
        public String ShippingTrackingNumber = "";
        public String AdditionalFees = "";
        /**
         * Order-level taxes; each entry becomes one "type,amount,rate" item through toCsvString.
         */
        public List<TaxDetail> TaxDetails = new ArrayList<>();
        /**
         * One entry per line item, each with its own TaxDetails list, separate from the
         * order-level one above.
         */
        public List<LineItemDetail> LineItemDetails = new ArrayList<>();

        public static class TaxDetail {
            public String TaxType = "";
            public String TaxAmount = "";
            public String TaxRate = "";

            /**
             * Joins the three values with commas and no escaping, so none may hold a comma:
             * TaxType "1", TaxAmount "150", TaxRate "" gives "1,150,", which unpack reads back as
             * the same three values, while a comma inside TaxType would shift the rest one place.
             */
            public String toCsvString() {
                return TaxType + "," + TaxAmount + "," + TaxRate;
            }
        }

        public static class LineItemDetail {
            public String ItemSequenceNumber = "";
            public String ProductCode = "";
            public String ItemCommodityCode = "";
            public String ItemDescription = "";
            public String ItemQuantity = "";
            public String ItemMeasurementUnit = "";
            public String ItemUnitPrice = "";
            public String ItemDiscountAmount = "";
            public String ItemDiscountRate = "";
            public String LineItemTotal = "";
            /**
             * Taxes of this line alone, built from the same TaxDetail type as the order-level
             * list.
             */
            public List<TaxDetail> TaxDetails = new ArrayList<>();
        }
    }

    public static class AutoRentalInfo {
        public String AgreementNumber = "";
        public String DailyRate = "";
        public String RentalDuration = "";
        public String InsuranceAmount = "";
        public String AllocatedMiles = "";
        public String MileRate = "";
        public String Name = "";
        public String DriverLicenseNumber = "";
        public String RentalProgramType = "";
        public String PickupLocationName = "";
        public String PickupCity = "";
        public String PickupState = "";
        public String PickupCountryCode = "";
        public String PickupDatetime = "";
        public String ReturnLocation = "";
        public String ReturnCity = "";
        public String ReturnState = "";
        public String ReturnCountryCode = "";
        public String ReturnDatetime = "";
        public String TotalMiles = "";
        public String CustomerTaxID = "";
        public String VehicleClassID = "";
        /**
         * Each extra charge is a type and amount pair; ExtraChargesAmount below is a separate
         * field and is not computed from this list.
         */
        public List<ExtraChargeItem> ExtraChargeItems = new ArrayList<>();
        public String ExtraChargesAmount = "";

        public static class ExtraChargeItem {
            public String ItemType = "";
            public String ExtraChargeAmount = "";
        }
    }

    public static class LodgingInfo {
        public String RoomNumber = "";
        public String FolioNumber = "";
        /**
         * One entry per rate period of the stay, each a duration with its amount and tax.
         */
        public List<RoomRates> RoomRates = new ArrayList<>();
        public String ChargeType = "";
        public String NoShowFlag = "";
        public String CheckInDate = "";
        public String CheckOutDate = "";
        public String SpecialProgramCode = "";
        public String DepartureAdjustedAmount = "";
        /**
         * Charged items of the stay, each with a type, amount and code.
         */
        public List<LodgingItem> LodgingItems = new ArrayList<>();

        public static class LodgingItem {
            public String ItemType = "";
            public String ItemAmount = "";
            public String ItemCode = "";
        }

        public static class RoomRates {
            public String StayDuration = "";
            public String RoomRateAmount = "";
            public String RoomRateTax = "";
        }
    }
}
