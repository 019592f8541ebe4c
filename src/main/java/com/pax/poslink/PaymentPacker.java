package com.pax.poslink;

import app.check.ZipUtils;
import com.pax.poslink.device.TagMapBuilder;
import com.pax.poslink.internal.model.ExtDataName;
import com.pax.poslink.util.KillNullUtil;
import com.pax.poslink.util.LogStaticWrapper;
import com.pax.renvanix.PaymentRequest;
import com.pax.renvanix.RenvaNixCommon;
import unnamed.Strings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public abstract class PaymentPacker {
    public static final Map EXT_DATA_CODES = TagMapBuilder.builder()
            .put("TableNum", "TABLE")
            .put("GuestNum", "GUEST")
            .put("SignatureCapture", "SIGN")
            .put("TicketNum", "TICKET")
            .put("HRefNum", "HREF")
            .put("TipRequest", "TIPREQ")
            .put("SignUploadFlag", "SIGNUPLOAD")
            .put("ReportStatus", "REPORTSTATUS")
            .put("Token", "TOKEN")
            .put("TokenRequest", "TOKENREQUEST")
            .put("CardType", "CARDTYPE")
            .put("CardTypeBitmap", "CARDTYPEBITMAP")
            .put("PassthruData", "PASSTHRUDATA")
            .put("Odometer", "ODOMETER")
            .put("VehicleNo", "VEHICLENO")
            .put("JobNo", "JOBNO")
            .put("DriverID", "DRIVERID")
            .put("EmployeeNo", "EMPLOYEENO")
            .put("LicenseNo", "LICENSENO")
            .put("JobID", "JOBID")
            .put("DepartmentNo", "DEPARTMENTNO")
            .put("CustomerData", "CUSTOMERDATA")
            .put("UserID", "USERID")
            .put("VehicleID", "VEHICLEID")
            .put("ReturnReason", "RETURNREASON")
            .put("OrigTransDate", "ORIGTRANSDATE")
            .put("OrigPAN", "ORIGPAN")
            .put("OrigExpiryDate", "ORIGEXPIRYDATE")
            .put("OrigTransTime", "ORIGTRANSTIME")
            .put("DisProgPrompts", "DISPROGPROMPTS")
            .put("GatewayID", "GATEWAYID")
            .put("EntryModeBitmap", "ENTRYMODEBITMAP")
            .put("GetSign", "GETSIGN")
            .put("ReceiptPrint", "RECEIPTPRINT")
            .put("CPMode", "CPMODE")
            .put("Track1Data", "TRACK1DATA")
            .put("Track2Data", "TRACK2DATA")
            .put("Track3Data", "TRACK3DATA")
            .put("DebitNetwork", "DEBITNETWORK")
            .put("MM_ID", "MM_ID")
            .put("MM_Name", "MM_NAME")
            .put("FleetPromptCode", "FLEETPROMPTCODE")
            .put("CustomerEnrollmentCode", "CUSTOMERENROLLMENTCODE")
            .put("StationNo", "STATIONNO")
            .put("OrigSettlementDate", "ORIGSETTLEMENTDATE")
            .put("OrigTransType", "ORIGTRANSTYPE")
            .put("CustomizeData1", "CUSTOMIZEDATA1")
            .put("CustomizeData2", "CUSTOMIZEDATA2")
            .put("CustomizeData3", "CUSTOMIZEDATA3")
            .put("ForceFSA", "FORCEFSA")
            .put("AddlRspDataRequest", "ADDLRSPDATAREQUEST")
            .put("UserLanguage", "USERLANGUAGE")
            .put("ForceCC", "FORCECC")
            .put("GlobalUID", "GLOBALUID")
            .put("OrigAmount", "ORIGAMOUNT")
            .put("OrigBatchNum", "ORIGBATCHNUM")
            .put("OrigTransID", "ORIGTRANSID")
            .put("DistransPrompts", "DISTRANSPROMPTS")
            .put("CoFIndicator", "COFINDICATOR")
            .put("CoFInitiator", "COFINITIATOR")
            .put("GiftCardIndicator", "GIFTCARDINDICATOR")
            .build();

    public static int packPayment(PaymentRequest paymentRequest, ArrayList reqPackages) {
        ArrayList<String> packBodys = new ArrayList<>();
        int tenderType = paymentRequest.TenderType;
        int ret;

        if (tenderType != -1) {
            String payload = "";
            String codeStr = "";
            // the tender code table is searched over its first 13 rows
            for (int i = 0; i < 13; i++) {
                if (Integer.toString(tenderType).compareTo(RenvaNixCommon.
                        TENDER_TYPE_CODE[i][0]) == 0) {
                    codeStr = RenvaNixCommon.
                            TENDER_TYPE_CODE[i][1];
                    break;
                }
            }
            if (codeStr.length() == 0) {
                LogStaticWrapper.getLog().e("packPayment,tender type error");
                ret = -1003;
            } else {
                String tenderCode = "";
                tenderCode = tenderCode.concat(codeStr).concat("" + (char) 28);

                String majorVersion = "1";
                String minorVersion = "64";
                tenderCode = tenderCode.concat(majorVersion).
                        concat(".").concat(minorVersion).concat("" + (char) 28);

                int transType = paymentRequest.TransType;
                if (transType == -1) {
                    LogStaticWrapper.getLog().e("packPayment,trans type not set");
                    ret = -1000;
                } else {
                    String payType = RenvaNixCommon.getPayType(transType);
                    if (payType.length() == 0) {
                        LogStaticWrapper.getLog().e("packPayment,trans type error");
                        ret = -1004;
                    } else {
                        tenderCode = tenderCode.concat(payType).concat("" + (char) 28);

                        try {
                            KillNullUtil.killNull(paymentRequest);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // amount fields
                        StringBuilder fieldDataBuilder = new StringBuilder("");
                        fieldDataBuilder = Strings.builderOf(Strings.concat(fieldDataBuilder, paymentRequest.Amount, "" + (char) 31));
                        fieldDataBuilder = Strings.builderOf(Strings.concat(fieldDataBuilder, paymentRequest.TipAmt, "" + (char) 31));
                        fieldDataBuilder = Strings.builderOf(Strings.concat(fieldDataBuilder, paymentRequest.CashBackAmt, "" + (char) 31));
                        fieldDataBuilder = Strings.builderOf(Strings.concat(fieldDataBuilder, paymentRequest.SurchargeAmt, "" + (char) 31));
                        fieldDataBuilder = Strings.builderOf(Strings.concat(fieldDataBuilder, paymentRequest.TaxAmt, "" + (char) 31));
                        fieldDataBuilder = Strings.builderOf(Strings.concat(fieldDataBuilder, paymentRequest.FuelAmt, "" + (char) 31));
                        String amount = trimTrailingSeparators(fieldDataBuilder.append(paymentRequest.ServiceFee).toString());

                        // account fields
                        StringBuilder stringBuilder = new StringBuilder("");
                        fieldDataBuilder = Strings.builderOf(Strings.appendExtField(paymentRequest.ExtData, "Account", stringBuilder, "" + (char) 31));
                        fieldDataBuilder = Strings.builderOf(Strings.appendExtField(paymentRequest.ExtData, "ExpDate", fieldDataBuilder, "" + (char) 31));
                        fieldDataBuilder = Strings.builderOf(Strings.appendExtField(paymentRequest.ExtData, "CVV", fieldDataBuilder, "" + (char) 31));

                        String ebtType = "";
                        if (paymentRequest.TenderType == 5) {
                            ebtType = "C";
                        } else if (paymentRequest.TenderType == 4) {
                            if (RenvaNixCommon.readFromExt(paymentRequest.ExtData, "EBTFoodStampVoucher").compareTo("T") == 0) {
                                ebtType = "V";
                            } else {
                                ebtType = "F";
                            }
                        } else if (paymentRequest.TenderType == 9) {
                            ebtType = RenvaNixCommon.readFromExt(paymentRequest.ExtData, "EBTType");
                            if ("".equals(ebtType) && RenvaNixCommon.readFromExt(paymentRequest.ExtData, "EBTFoodStampVoucher").compareTo("T") == 0) {
                                ebtType = "V";
                            }
                        }

                        fieldDataBuilder = Strings.builderOf(Strings.concat(fieldDataBuilder, ebtType, "" + (char) 31));
                        String voucher = Strings.appendExtField(paymentRequest.ExtData, "VoucherNum", fieldDataBuilder, "" + (char) 31);
                        String forceDuplicate = paymentRequest.TransactionBehavior.ForceDuplicate;
                        if (forceDuplicate == null || forceDuplicate.isEmpty()) {
                            String force = RenvaNixCommon.readFromExt(paymentRequest.ExtData, "Force");
                            if (!force.isEmpty()) {
                                if ("T".equals(force)) {
                                    forceDuplicate = "1";
                                } else {
                                    forceDuplicate = "0";
                                }
                            }
                        }
                        fieldDataBuilder = Strings.builderOf((voucher + forceDuplicate).concat("" + (char) 31));
                        fieldDataBuilder = Strings.builderOf(Strings.appendExtField(paymentRequest.ExtData, "FirstName", fieldDataBuilder, "" + (char) 31));
                        fieldDataBuilder = Strings.builderOf(Strings.appendExtField(paymentRequest.ExtData, "LastName", fieldDataBuilder, "" + (char) 31));
                        fieldDataBuilder = Strings.builderOf(Strings.appendExtField(paymentRequest.ExtData, "CountryCode", fieldDataBuilder, "" + (char) 31));
                        fieldDataBuilder = Strings.builderOf(Strings.appendExtField(paymentRequest.ExtData, "StateCode", fieldDataBuilder, "" + (char) 31));
                        fieldDataBuilder = Strings.builderOf(Strings.appendExtField(paymentRequest.ExtData, "CityName", fieldDataBuilder, "" + (char) 31));
                        fieldDataBuilder = Strings.builderOf(Strings.appendExtField(paymentRequest.ExtData, "EmailAddress", fieldDataBuilder, "" + (char) 31));
                        fieldDataBuilder = Strings.builderOf(Strings.concat(fieldDataBuilder, paymentRequest.GiftCardType, "" + (char) 31));
                        fieldDataBuilder = Strings.builderOf(Strings.concat(fieldDataBuilder, paymentRequest.CVVBypassReason, "" + (char) 31));
                        String fieldData = trimTrailingSeparators(fieldDataBuilder.append(paymentRequest.GiftTenderType).toString());

                        // trace fields
                        fieldDataBuilder = Strings.builderOf(Strings.concat(new StringBuilder(""), paymentRequest.ECRRefNum, "" + (char) 31));
                        fieldDataBuilder = Strings.builderOf(Strings.concat(fieldDataBuilder, paymentRequest.InvNum, "" + (char) 31));
                        fieldDataBuilder = Strings.builderOf(Strings.concat(fieldDataBuilder, paymentRequest.AuthCode, "" + (char) 31));
                        fieldDataBuilder = Strings.builderOf(Strings.concat(fieldDataBuilder, paymentRequest.OrigRefNum, "" + (char) 31));
                        fieldDataBuilder = Strings.builderOf(Strings.appendExtField(paymentRequest.ExtData, "TimeStamp", fieldDataBuilder, "" + (char) 31));
                        String refPrefix = Strings.concat(fieldDataBuilder, paymentRequest.ECRTransID, "" + (char) 31);
                        String origECRRefNum = paymentRequest.OrigECRRefNum;
                        if (origECRRefNum == null || origECRRefNum.isEmpty()) {
                            origECRRefNum = RenvaNixCommon.readFromExt(paymentRequest.ExtData, "OrigECRRefNum");
                        }
                        fieldDataBuilder = Strings.builderOf((refPrefix + origECRRefNum).concat("" + (char) 31));
                        fieldDataBuilder = Strings.builderOf(Strings.concat(fieldDataBuilder, paymentRequest.Original.PaymentService2000, "" + (char) 31));
                        fieldDataBuilder = Strings.builderOf(Strings.concat(fieldDataBuilder, paymentRequest.Original.AuthorizationResponse, "" + (char) 31));
                        fieldDataBuilder = Strings.builderOf(Strings.concat(fieldDataBuilder, paymentRequest.OrigTraceNum, "" + (char) 31));
                        String refs = trimTrailingSeparators(fieldDataBuilder.append(paymentRequest.Original.TransactionIdentifier).toString());

                        // address fields
                        fieldDataBuilder = Strings.builderOf(Strings.concat(new StringBuilder(""), paymentRequest.Zip, "" + (char) 31));
                        fieldDataBuilder = Strings.builderOf(Strings.concat(fieldDataBuilder, paymentRequest.Street, "" + (char) 31));
                        fieldDataBuilder = fieldDataBuilder.append(paymentRequest.Street2);
                        String address = trimTrailingSeparators(fieldDataBuilder.toString());

                        // cashier fields
                        fieldDataBuilder = Strings.builderOf(Strings.concat(new StringBuilder(""), paymentRequest.ClerkID, "" + (char) 31));
                        fieldDataBuilder = fieldDataBuilder.append(RenvaNixCommon.readFromExt(paymentRequest.ExtData, "ShiftID"));
                        String clerk = trimTrailingSeparators(fieldDataBuilder.toString());

                        // commercial card fields
                        PaymentRequest.CommercialCard commercialCard = paymentRequest.CommercialCard;
                        StringBuilder commercialBuilder = Strings.builderOf(Strings.concat(new StringBuilder(""), (!ZipUtils.isEmpty(paymentRequest.PONum)) ? paymentRequest.PONum : commercialCard.PONumber, "" + (char) 31));
                        commercialBuilder = Strings.builderOf(Strings.concat(commercialBuilder, (!ZipUtils.isEmpty(commercialCard.CustomerCode)) ? commercialCard.CustomerCode : RenvaNixCommon.readFromExt(paymentRequest.ExtData, "CustomerCode"), "" + (char) 31));
                        commercialBuilder = Strings.builderOf(Strings.concat(commercialBuilder, (!ZipUtils.isEmpty(commercialCard.TaxExempt)) ? commercialCard.TaxExempt : RenvaNixCommon.readFromExt(paymentRequest.ExtData, "TaxExempt"), "" + (char) 31));
                        commercialBuilder = Strings.builderOf(Strings.concat(commercialBuilder, (!ZipUtils.isEmpty(commercialCard.TaxExemptID)) ? commercialCard.TaxExemptID : RenvaNixCommon.readFromExt(paymentRequest.ExtData, "TaxExemptID"), "" + (char) 31));
                        commercialBuilder = Strings.builderOf(Strings.concat(commercialBuilder, (!ZipUtils.isEmpty(commercialCard.MerchantTaxID)) ? commercialCard.MerchantTaxID : RenvaNixCommon.readFromExt(paymentRequest.ExtData, "MerchantTaxID"), "" + (char) 31));
                        commercialBuilder = Strings.builderOf(Strings.concat(commercialBuilder, (!ZipUtils.isEmpty(commercialCard.DestinationZipCode)) ? commercialCard.DestinationZipCode : RenvaNixCommon.readFromExt(paymentRequest.ExtData, "DestinationZipCode"), "" + (char) 31));
                        commercialBuilder = Strings.builderOf(Strings.concat(commercialBuilder, (!ZipUtils.isEmpty(commercialCard.ProductDescription)) ? commercialCard.ProductDescription : RenvaNixCommon.readFromExt(paymentRequest.ExtData, "ProductDescription"), "" + (char) 31));
                        commercialBuilder = Strings.builderOf(Strings.concat(commercialBuilder, commercialCard.ShipFromZipCode, "" + (char) 31));
                        commercialBuilder = Strings.builderOf(Strings.concat(commercialBuilder, commercialCard.DestinationCountryCode, "" + (char) 31)
                                .concat(formatTaxDetails(paymentRequest)).concat("" + (char) 31));
                        commercialBuilder = Strings.builderOf(Strings.concat(commercialBuilder, commercialCard.SummaryCommodityCode, "" + (char) 31));
                        commercialBuilder = Strings.builderOf(Strings.concat(commercialBuilder, commercialCard.DiscountAmount, "" + (char) 31));
                        commercialBuilder = Strings.builderOf(Strings.concat(commercialBuilder, commercialCard.FreightAmount, "" + (char) 31));
                        commercialBuilder = Strings.builderOf(Strings.concat(commercialBuilder, commercialCard.DutyAmount, "" + (char) 31));
                        commercialBuilder = Strings.builderOf(Strings.concat(commercialBuilder, commercialCard.OrderDate, "" + (char) 31));
                        List<PaymentRequest.CommercialCard.LineItemDetail> lineItems = commercialCard.LineItemDetails;
                        String lineItemData;
                        if (lineItems.size() < 1) {
                            lineItemData = "";
                        } else {
                            lineItemData = "";
                            for (int itemIndex = 0; itemIndex < lineItems.size(); itemIndex++) {
                                StringBuilder itemsBuilder = Strings.builderOf(lineItemData);
                                PaymentRequest.CommercialCard.LineItemDetail lineItem = lineItems.get(itemIndex);
                                StringBuilder itemBuilder = Strings.builderOf(Strings.concat(new StringBuilder(""), lineItem.ItemSequenceNumber, "" + (char) 30));
                                itemBuilder = Strings.builderOf(Strings.concat(itemBuilder, lineItem.ProductCode, "" + (char) 30));
                                itemBuilder = Strings.builderOf(Strings.concat(itemBuilder, lineItem.ItemCommodityCode, "" + (char) 30));
                                itemBuilder = Strings.builderOf(Strings.concat(itemBuilder, lineItem.ItemDescription, "" + (char) 30));
                                itemBuilder = Strings.builderOf(Strings.concat(itemBuilder, lineItem.ItemQuantity, "" + (char) 30));
                                itemBuilder = Strings.builderOf(Strings.concat(itemBuilder, lineItem.ItemMeasurementUnit, "" + (char) 30));
                                itemBuilder = Strings.builderOf(Strings.concat(itemBuilder, lineItem.ItemUnitPrice, "" + (char) 30));
                                itemBuilder = Strings.builderOf(Strings.concat(itemBuilder, lineItem.ItemDiscountAmount, "" + (char) 30));
                                itemBuilder = Strings.builderOf(Strings.concat(itemBuilder, lineItem.ItemDiscountRate, "" + (char) 30));
                                List<PaymentRequest.CommercialCard.TaxDetail> itemTaxDetails = lineItem.TaxDetails;
                                String itemTaxes;
                                if (itemTaxDetails.size() < 1) {
                                    itemTaxes = "";
                                } else {
                                    itemTaxes = "";
                                    for (int taxIndex = 0; taxIndex < itemTaxDetails.size(); taxIndex++) {
                                        itemTaxes = itemTaxes.concat(itemTaxDetails.get(taxIndex).toCsvString());
                                        if (taxIndex != itemTaxDetails.size() - 1) {
                                            itemTaxes = itemTaxes.concat("|");
                                        }
                                    }
                                }
                                lineItemData = itemsBuilder.append(Strings.builderOf(Strings.concat(itemBuilder, itemTaxes, "" + (char) 30))
                                        .append(lineItem.LineItemTotal).toString()).toString();
                                if (itemIndex != lineItems.size() - 1) {
                                    lineItemData = lineItemData.concat("" + (char) 29);
                                }
                            }
                        }
                        commercialBuilder = Strings.builderOf(Strings.concat(commercialBuilder, lineItemData, "" + (char) 31));
                        commercialBuilder = Strings.builderOf(Strings.concat(commercialBuilder, commercialCard.ShippingCompany, "" + (char) 31));
                        commercialBuilder = Strings.builderOf(Strings.concat(commercialBuilder, commercialCard.ShippingTrackingNumber, "" + (char) 31));
                        String commercial = commercialBuilder.append(commercialCard.AdditionalFees).toString();

                        // MOTO / e-commerce fields
                        fieldDataBuilder = new StringBuilder("");
                        fieldDataBuilder = Strings.builderOf(Strings.appendExtField(paymentRequest.ExtData, "MOTOECommerceMode", fieldDataBuilder, "" + (char) 31));
                        fieldDataBuilder = Strings.builderOf(Strings.appendExtField(paymentRequest.ExtData, "MOTOECommerceTransType", fieldDataBuilder, "" + (char) 31));
                        fieldDataBuilder = Strings.builderOf(Strings.appendExtField(paymentRequest.ExtData, "ECommerceSecureType", fieldDataBuilder, "" + (char) 31));
                        fieldDataBuilder = Strings.builderOf(Strings.appendExtField(paymentRequest.ExtData, "MOTOECommerceOrderNum", fieldDataBuilder, "" + (char) 31));
                        fieldDataBuilder = Strings.builderOf(Strings.appendExtField(paymentRequest.ExtData, "Installments", fieldDataBuilder, "" + (char) 31));
                        fieldDataBuilder = fieldDataBuilder.append(RenvaNixCommon.readFromExt(paymentRequest.ExtData, "CurrentInstallment"));
                        String motoECommerce = trimTrailingSeparators(fieldDataBuilder.toString());

                        StringBuilder showExtData = new StringBuilder("");
                        StringBuilder tokenString = new StringBuilder();
                        StringBuilder cardTypeString = new StringBuilder();
                        StringBuilder hRefString = new StringBuilder();
                        showExtData.append(buildExtDataString(paymentRequest.Restaurant));
                        showExtData.append(buildExtDataString(paymentRequest.HostGateWay));
                        showExtData.append(buildExtDataString(paymentRequest.TransactionBehavior));
                        showExtData.append(buildExtDataString(paymentRequest.Original));
                        showExtData.append(buildExtDataString(paymentRequest.FleetCard));
                        showExtData.append(buildExtDataString(paymentRequest.MultiMerchant));

                        Set extData = EXT_DATA_CODES.keySet();
                        for (Object name : extData) {
                            String key = name.toString();
                            String val = RenvaNixCommon.readFromExt(paymentRequest.ExtData,
                                    key);
                            if (!val.isEmpty()) {
                                String code = (String) EXT_DATA_CODES.get(key);
                                if (!Pattern.matches(".*" + (char) 31 + code + "=.*", showExtData) && !Pattern.matches("^" + code + "=.*", showExtData)) {
                                    if ("Token".equals(key)) {
                                        tokenString.append(code);
                                        tokenString.append("=");
                                        tokenString.append(val);
                                        tokenString.append((char) 31);
                                    } else if ("CardType".equals(key)) {
                                        cardTypeString.append(code);
                                        cardTypeString.append("=");
                                        cardTypeString.append(val);
                                        cardTypeString.append((char) 31);
                                    } else if ("HRefNum".equals(key)) {
                                        hRefString.append(code);
                                        hRefString.append("=");
                                        hRefString.append(val);
                                        hRefString.append((char) 31);
                                    } else if ("OrigTransType".equals(key)) {
                                        int origTransType;
                                        try {
                                            origTransType = Integer.parseInt(val);
                                        } catch (NumberFormatException e) {
                                            origTransType = 0;
                                        }
                                        String origPayType = RenvaNixCommon.getPayType(origTransType);
                                        showExtData.append(code);
                                        showExtData.append("=");
                                        showExtData.append(origPayType);
                                        showExtData.append((char) 31);
                                    } else {
                                        showExtData.append(code);
                                        showExtData.append("=");
                                        showExtData.append(val);
                                        showExtData.append((char) 31);
                                    }
                                }
                            }
                        }
                        showExtData.insert(0, hRefString.toString());
                        showExtData.append(tokenString.toString());
                        showExtData.append(cardTypeString.toString());
                        String extString = trimTrailingSeparators(showExtData.toString());

                        StringBuilder checkSaleBuffer = new StringBuilder("");
                        checkSaleBuffer = Strings.builderOf(Strings.appendExtField(paymentRequest.ExtData, "CheckSaleType", checkSaleBuffer, "" + (char) 31));
                        checkSaleBuffer = Strings.builderOf(Strings.appendExtField(paymentRequest.ExtData, "CheckRoutingNum", checkSaleBuffer, "" + (char) 31));
                        checkSaleBuffer = Strings.builderOf(Strings.appendExtField(paymentRequest.ExtData, "Account", checkSaleBuffer, "" + (char) 31));
                        checkSaleBuffer = Strings.builderOf(Strings.appendExtField(paymentRequest.ExtData, "CheckNum", checkSaleBuffer, "" + (char) 31));
                        checkSaleBuffer = Strings.builderOf(Strings.appendExtField(paymentRequest.ExtData, "CheckType", checkSaleBuffer, "" + (char) 31));
                        checkSaleBuffer = Strings.builderOf(Strings.appendExtField(paymentRequest.ExtData, "CheckIDType", checkSaleBuffer, "" + (char) 31));
                        checkSaleBuffer = Strings.builderOf(Strings.appendExtField(paymentRequest.ExtData, "CheckIDValue", checkSaleBuffer, "" + (char) 31));
                        checkSaleBuffer = Strings.builderOf(Strings.appendExtField(paymentRequest.ExtData, "Birth", checkSaleBuffer, "" + (char) 31));
                        checkSaleBuffer = Strings.builderOf(Strings.appendExtField(paymentRequest.ExtData, "PhoneNum", checkSaleBuffer, "" + (char) 31));
                        String checkSaleData = trimTrailingSeparators(checkSaleBuffer.append(paymentRequest.Zip).toString());

                        String hostCredential = "";
                        PaymentRequest.HostCredentialInformation credential = paymentRequest.HostCredentialInformation;
                        try {
                            KillNullUtil.killNull(credential);
                            hostCredential = "" + credential.MID;
                            hostCredential = hostCredential.concat("" + (char) 31);
                            hostCredential = hostCredential + credential.ServiceUser;
                            hostCredential = hostCredential.concat("" + (char) 31);
                            hostCredential = hostCredential + credential.ServicePassword;
                            hostCredential = trimTrailingSeparators(hostCredential);
                        } catch (Exception e) {
                            e.printStackTrace();
                            hostCredential = "";
                        }

                        if ("T00".equals(codeStr)) {
                            String lodgingInfo = formatLodgingInfo(paymentRequest);

                            String autoRentalInfo = "";
                            PaymentRequest.AutoRentalInfo rentalInfo = paymentRequest.AutoRentalInfo;
                            try {
                                KillNullUtil.killNull(rentalInfo);
                                autoRentalInfo = "" + rentalInfo.AgreementNumber;
                                autoRentalInfo = autoRentalInfo.concat("" + (char) 31);
                                autoRentalInfo = autoRentalInfo + rentalInfo.DailyRate;
                                autoRentalInfo = autoRentalInfo.concat("" + (char) 31);
                                autoRentalInfo = autoRentalInfo + rentalInfo.RentalDuration;
                                autoRentalInfo = autoRentalInfo.concat("" + (char) 31);
                                autoRentalInfo = autoRentalInfo + rentalInfo.InsuranceAmount;
                                autoRentalInfo = autoRentalInfo.concat("" + (char) 31);
                                autoRentalInfo = autoRentalInfo + rentalInfo.AllocatedMiles;
                                autoRentalInfo = autoRentalInfo.concat("" + (char) 31);
                                autoRentalInfo = autoRentalInfo + rentalInfo.MileRate;
                                autoRentalInfo = autoRentalInfo.concat("" + (char) 31);
                                autoRentalInfo = autoRentalInfo + rentalInfo.Name;
                                autoRentalInfo = autoRentalInfo.concat("" + (char) 31);
                                autoRentalInfo = autoRentalInfo + rentalInfo.DriverLicenseNumber;
                                autoRentalInfo = autoRentalInfo.concat("" + (char) 31);
                                autoRentalInfo = autoRentalInfo + rentalInfo.RentalProgramType;
                                autoRentalInfo = autoRentalInfo.concat("" + (char) 31);
                                autoRentalInfo = autoRentalInfo + rentalInfo.PickupLocationName;
                                autoRentalInfo = autoRentalInfo.concat("" + (char) 31);
                                autoRentalInfo = autoRentalInfo + rentalInfo.PickupCity;
                                autoRentalInfo = autoRentalInfo.concat("" + (char) 31);
                                autoRentalInfo = autoRentalInfo + rentalInfo.PickupState;
                                autoRentalInfo = autoRentalInfo.concat("" + (char) 31);
                                autoRentalInfo = autoRentalInfo + rentalInfo.PickupCountryCode;
                                autoRentalInfo = autoRentalInfo.concat("" + (char) 31);
                                autoRentalInfo = autoRentalInfo + rentalInfo.PickupDatetime;
                                autoRentalInfo = autoRentalInfo.concat("" + (char) 31);
                                autoRentalInfo = autoRentalInfo + rentalInfo.ReturnLocation;
                                autoRentalInfo = autoRentalInfo.concat("" + (char) 31);
                                autoRentalInfo = autoRentalInfo + rentalInfo.ReturnCity;
                                autoRentalInfo = autoRentalInfo.concat("" + (char) 31);
                                autoRentalInfo = autoRentalInfo + rentalInfo.ReturnState;
                                autoRentalInfo = autoRentalInfo.concat("" + (char) 31);
                                autoRentalInfo = autoRentalInfo + rentalInfo.ReturnCountryCode;
                                autoRentalInfo = autoRentalInfo.concat("" + (char) 31);
                                autoRentalInfo = autoRentalInfo + rentalInfo.ReturnDatetime;
                                autoRentalInfo = autoRentalInfo.concat("" + (char) 31);
                                autoRentalInfo = autoRentalInfo + rentalInfo.TotalMiles;
                                autoRentalInfo = autoRentalInfo.concat("" + (char) 31);
                                autoRentalInfo = autoRentalInfo + rentalInfo.CustomerTaxID;
                                autoRentalInfo = autoRentalInfo.concat("" + (char) 31);
                                autoRentalInfo = autoRentalInfo + rentalInfo.VehicleClassID;
                                autoRentalInfo = autoRentalInfo.concat("" + (char) 31);
                                autoRentalInfo = autoRentalInfo + formatExtraChargeItems(rentalInfo.ExtraChargeItems);
                                autoRentalInfo = autoRentalInfo.concat("" + (char) 31);
                                autoRentalInfo = autoRentalInfo + rentalInfo.ExtraChargesAmount;
                                autoRentalInfo = trimTrailingSeparators(autoRentalInfo);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            fieldDataBuilder = Strings.builderOf(amount.concat("" + (char) 28)
                                    .concat(fieldData).concat("" + (char) 28).concat(refs).concat("" + (char) 28)
                                    .concat(address).concat("" + (char) 28).concat(clerk).concat("" + (char) 28)
                                    .concat(commercial).concat("" + (char) 28).concat(motoECommerce).concat("" + (char) 28)
                                    .concat(extString).concat("" + (char) 28));
                            checkSaleBuffer = Strings.builderOf(Strings.appendExtField(paymentRequest.ExtData, "POSEchoData", fieldDataBuilder, "" + (char) 28));
                            checkSaleBuffer = Strings.builderOf(checkSaleBuffer.append(ZipUtils.isEmpty(paymentRequest.ContinuousScreen) ? "0" : paymentRequest.ContinuousScreen).toString()
                                    .concat("" + (char) 28).concat(lodgingInfo).concat("" + (char) 28)
                                    .concat(autoRentalInfo).concat("" + (char) 28)
                                    .concat(hostCredential).concat("" + (char) 28));
                            if (!ZipUtils.isEmpty(paymentRequest.PayloadData)) {
                                payload = paymentRequest.PayloadData;
                            }
                            payload = checkSaleBuffer.append(payload).toString();
                        } else if ("T02".equals(codeStr)) {
                            String lodgingInfo = formatLodgingInfo(paymentRequest);

                            fieldDataBuilder = Strings.builderOf(amount.concat("" + (char) 28)
                                    .concat(fieldData).concat("" + (char) 28).concat(refs).concat("" + (char) 28)
                                    .concat(clerk).concat("" + (char) 28).concat(extString).concat("" + (char) 28));
                            checkSaleBuffer = Strings.builderOf(Strings.appendExtField(paymentRequest.ExtData, "POSEchoData", fieldDataBuilder, "" + (char) 28));
                            payload = checkSaleBuffer.append(ZipUtils.isEmpty(paymentRequest.ContinuousScreen) ? "0" : paymentRequest.ContinuousScreen).toString().concat("" + (char) 28).concat(lodgingInfo).concat("" + (char) 28)
                                    .concat(hostCredential);
                        } else if ("T04".equals(codeStr)) {
                            fieldDataBuilder = Strings.builderOf(amount.concat("" + (char) 28)
                                    .concat(fieldData).concat("" + (char) 28).concat(refs).concat("" + (char) 28)
                                    .concat(clerk).concat("" + (char) 28).concat(extString).concat("" + (char) 28));
                            checkSaleBuffer = Strings.builderOf(Strings.appendExtField(paymentRequest.ExtData, "POSEchoData", fieldDataBuilder, "" + (char) 28));
                            payload = checkSaleBuffer.append(ZipUtils.isEmpty(paymentRequest.ContinuousScreen) ? "0" : paymentRequest.ContinuousScreen).toString().concat("" + (char) 28)
                                    .concat(hostCredential);
                        } else if ("T06".equals(codeStr)) {
                            fieldDataBuilder = Strings.builderOf(amount.concat("" + (char) 28)
                                    .concat(fieldData).concat("" + (char) 28).concat(refs).concat("" + (char) 28)
                                    .concat(clerk).concat("" + (char) 28).concat(extString).concat("" + (char) 28));
                            checkSaleBuffer = Strings.builderOf(Strings.appendExtField(paymentRequest.ExtData, "POSEchoData", fieldDataBuilder, "" + (char) 28));
                            payload = checkSaleBuffer.append(ZipUtils.isEmpty(paymentRequest.ContinuousScreen) ? "0" : paymentRequest.ContinuousScreen).toString().concat("" + (char) 28)
                                    .concat(hostCredential);
                        } else if ("T08".equals(codeStr)) {
                            fieldDataBuilder = Strings.builderOf(amount.concat("" + (char) 28)
                                    .concat(fieldData).concat("" + (char) 28).concat(refs).concat("" + (char) 28)
                                    .concat(clerk).concat("" + (char) 28).concat(extString).concat("" + (char) 28));
                            checkSaleBuffer = Strings.builderOf(Strings.appendExtField(paymentRequest.ExtData, "POSEchoData", fieldDataBuilder, "" + (char) 28));
                            payload = checkSaleBuffer.append(ZipUtils.isEmpty(paymentRequest.ContinuousScreen) ? "0" : paymentRequest.ContinuousScreen).toString().concat("" + (char) 28)
                                    .concat(hostCredential);
                        } else if ("T10".equals(codeStr)) {
                            fieldDataBuilder = Strings.builderOf(amount.concat("" + (char) 28)
                                    .concat(refs).concat("" + (char) 28).concat(clerk).concat("" + (char) 28)
                                    .concat(extString).concat("" + (char) 28));
                            checkSaleBuffer = Strings.builderOf(Strings.appendExtField(paymentRequest.ExtData, "POSEchoData", fieldDataBuilder, "" + (char) 28));
                            payload = checkSaleBuffer.append(ZipUtils.isEmpty(paymentRequest.ContinuousScreen) ? "0" : paymentRequest.ContinuousScreen).toString().concat("" + (char) 28)
                                    .concat(hostCredential);
                        } else if ("T12".equals(codeStr)) {
                            fieldDataBuilder = Strings.builderOf(amount.concat("" + (char) 28)
                                    .concat(checkSaleData).concat("" + (char) 28).concat(refs).concat("" + (char) 28)
                                    .concat(clerk).concat("" + (char) 28).concat(extString).concat("" + (char) 28));
                            checkSaleBuffer = Strings.builderOf(Strings.appendExtField(paymentRequest.ExtData, "POSEchoData", fieldDataBuilder, "" + (char) 28));
                            payload = checkSaleBuffer.append(ZipUtils.isEmpty(paymentRequest.ContinuousScreen) ? "0" : paymentRequest.ContinuousScreen).toString().concat("" + (char) 28)
                                    .concat(hostCredential);
                        } else if ("T14".equals(codeStr)) {
                            payload = amount.concat("" + (char) 28).concat(refs);
                        } else if ("T16".equals(codeStr)) {
                            payload = amount.concat("" + (char) 28).concat(refs).concat("" + (char) 28).concat(clerk).concat("" + (char) 28).concat(formatTaxDetails(paymentRequest));
                        } else if ("T18".equals(codeStr)) {
                            payload = amount;
                        }

                        packBodys.add(tenderCode.concat(payload));

                        ret = 0;
                    }
                }
            }
        } else {
            LogStaticWrapper.getLog().e("packPayment,tender type not set");
            ret = -1001;
        }

        if (ret < 0) {
            return ret;
        }

        for (int i = 0; i < packBodys.size(); ++i) {
            String transMsg = Strings.concat(packBodys.get(i), "\u0003");
            char lrcChar = RenvaNixCommon.lrc(transMsg);
            transMsg = "\u0002".concat(transMsg).concat("" + lrcChar);

            reqPackages.add(transMsg);
        }

        return 0;
    }

    public static String buildExtDataString(Object data) {
        StringBuilder showExtData = new StringBuilder();
        StringBuilder tokenString = new StringBuilder();
        StringBuilder cardTypeString = new StringBuilder();
        Field[] fields = data.getClass().getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            try {
                boolean isAccessible = field.isAccessible();
                field.setAccessible(true);
                String val = (String) field.get(data);
                if (!ZipUtils.isEmpty(val)) {
                    if (field.isAnnotationPresent(ExtDataName.class)) {
                        ExtDataName extDataName = field.getAnnotation(ExtDataName.class);
                        if ("TOKEN".equals(extDataName.value())) {
                            tokenString.append(extDataName.value());
                            tokenString.append("=");
                            tokenString.append(val);
                            tokenString.append((char) 31);
                        } else if ("CARDTYPE".equals(extDataName.value())) {
                            cardTypeString.append(extDataName.value());
                            cardTypeString.append("=");
                            cardTypeString.append(val);
                            cardTypeString.append((char) 31);
                        } else if ("ORIGTRANSTYPE".equals(extDataName.value())) {
                            int origTransType = 0;
                            try {
                                origTransType = Integer.parseInt(val);
                            } catch (NumberFormatException e) {
                                origTransType = 0;
                            }
                            String origPayType = RenvaNixCommon.getPayType(origTransType);

                            showExtData.append(extDataName.value());
                            showExtData.append("=");
                            showExtData.append(origPayType);
                            showExtData.append((char) 31);
                        } else {
                            showExtData.append(extDataName.value());
                            showExtData.append("=");
                            showExtData.append(val);
                            showExtData.append((char) 31);
                        }
                    }
                }
                field.setAccessible(isAccessible);
            } catch (IllegalAccessException e) {
                LogStaticWrapper.getLog().exceptionLog(e);
            }
        }
        showExtData.append(tokenString.toString());
        showExtData.append(cardTypeString.toString());

        return showExtData.toString();
    }

    public static String trimTrailingSeparators(String value) {
        int trimmed = 0;
        for (; trimmed < value.length(); trimmed++) {
            char current = value.charAt(value.length() - 1 - trimmed);
            if (current != (char) 31) {
                break;
            }
        }
        return Strings.strip(value, trimmed, 0);
    }

    public static String formatExtraChargeItems(List extraChargeItems) {

        String itemsData = "";
        //ExtraChargeItems format:ItemType,ExtraChargeAmount|ItemType,ExtraChargeAmount
        if (extraChargeItems == null || extraChargeItems.isEmpty()) {
            itemsData = "";
        } else {
            for (PaymentRequest.AutoRentalInfo.ExtraChargeItem extraChargeItem : (List<PaymentRequest.AutoRentalInfo.ExtraChargeItem>) extraChargeItems) {
                StringBuilder fieldDataBuilder = Strings.builderOf(Strings.concat(new StringBuilder(""), extraChargeItem.ItemType, ","));
                String itemData = fieldDataBuilder.append(extraChargeItem.ExtraChargeAmount).toString();

                if (extraChargeItems.indexOf(extraChargeItem) != extraChargeItems.size() - 1) {  // not last item, add separator
                    itemData = itemData.concat("|");
                }
                itemsData = itemsData.concat(itemData);
            }
        }
        return itemsData;
    }

    public static String formatLodgingItems(List lodgingItems) {
        String itemsData = "";
        //LodgingItems format: ItemType,ItemAmount,ItemCode
        if (lodgingItems == null || lodgingItems.isEmpty()) {
            itemsData = "";
        } else {
            for (PaymentRequest.LodgingInfo.LodgingItem lodgingItem : (List<PaymentRequest.LodgingInfo.LodgingItem>) lodgingItems) {
                StringBuilder fieldDataBuilder = Strings.builderOf(Strings.concat(new StringBuilder(""), lodgingItem.ItemType, ","));
                fieldDataBuilder = Strings.builderOf(Strings.concat(fieldDataBuilder, lodgingItem.ItemAmount, ","));
                String itemData = fieldDataBuilder.append(lodgingItem.ItemCode).toString();

                if (lodgingItems.indexOf(lodgingItem) != lodgingItems.size() - 1) {  // not last item, add separator
                    itemData = itemData.concat("|");
                }
                itemsData = itemsData.concat(itemData);
            }
        }
        return itemsData;
    }

    public static String formatRoomRates(List roomRates) {
        String ratesData = "";
        //RoomRates format: StayDuration,RoomRateAmount,RoomRateTax
        if (roomRates == null || roomRates.isEmpty()) {
            ratesData = "";
        } else {
            for (PaymentRequest.LodgingInfo.RoomRates roomRate : (List<PaymentRequest.LodgingInfo.RoomRates>) roomRates) {
                StringBuilder fieldDataBuilder = Strings.builderOf(Strings.concat(new StringBuilder(""), roomRate.StayDuration, ","));
                fieldDataBuilder = Strings.builderOf(Strings.concat(fieldDataBuilder, roomRate.RoomRateAmount, ","));
                String itemData = fieldDataBuilder.append(roomRate.RoomRateTax).toString();

                if (roomRates.indexOf(roomRate) != roomRates.size() - 1) {  // not last item, add separator
                    itemData = itemData.concat("|");
                }
                ratesData = ratesData.concat(itemData);
            }
        }
        return ratesData;
    }

    public static String formatLodgingInfo(PaymentRequest paymentRequest) {

        String summary = "";
        PaymentRequest.LodgingInfo lodgingInfo = paymentRequest.LodgingInfo;
        try {
            KillNullUtil.killNull(lodgingInfo);

            summary = "" + lodgingInfo.RoomNumber;
            summary = summary.concat("" + (char) 31);
            summary = summary + lodgingInfo.FolioNumber;
            summary = summary.concat("" + (char) 31);
            summary = summary + formatRoomRates(lodgingInfo.RoomRates);
            summary = summary.concat("" + (char) 31);
            summary = summary + lodgingInfo.ChargeType;
            summary = summary.concat("" + (char) 31);
            summary = summary + lodgingInfo.NoShowFlag;
            summary = summary.concat("" + (char) 31);
            summary = summary + lodgingInfo.CheckInDate;
            summary = summary.concat("" + (char) 31);
            summary = summary + lodgingInfo.CheckOutDate;
            summary = summary.concat("" + (char) 31);
            summary = summary + lodgingInfo.SpecialProgramCode;
            summary = summary.concat("" + (char) 31);
            summary = summary + lodgingInfo.DepartureAdjustedAmount;
            summary = summary.concat("" + (char) 31);
            summary = summary + formatLodgingItems(lodgingInfo.LodgingItems);
            summary = trimTrailingSeparators(summary);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            summary = "";
        }
        return summary;
    }

    public static String formatTaxDetails(PaymentRequest paymentRequest) {
        // tax details
        PaymentRequest.CommercialCard commercialCard = paymentRequest.CommercialCard;
        List<PaymentRequest.CommercialCard.TaxDetail> taxDetails = commercialCard.TaxDetails;
        String taxData = "";
        if (taxDetails.size() < 1) {
            taxData = "";
        } else {
            for (int i = 0; i < taxDetails.size(); ++i) {
                PaymentRequest.CommercialCard.TaxDetail taxDetail = taxDetails.get(i);
                taxData = taxData.concat(taxDetail.toCsvString());
                if (i != taxDetails.size() - 1) {
                    taxData = taxData.concat("|");
                }
            }
        }
        return taxData;
    }
}
