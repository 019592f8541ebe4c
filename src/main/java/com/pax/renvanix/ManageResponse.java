/*
 * Carries the result of a manage command as public fields that callers read after the exchange;
 * there is no logic. Each nested group is built with the response, so a reader can go into
 * DeviceInfo or GetPEDInfoResponse without a null check. MultiMerchant and VASResponseInfo are
 * PaymentResponse's own types, so their values line up with a payment's.
 */
package com.pax.renvanix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The result of a manage command (device information, signature, card input, PIN block, SAF,
 * PED keys, MAC ...), filled by ManageUnpacker. Every value starts as "". SigFileName is the file
 * a returned signature was saved to.
 */
public class ManageResponse {
    public String ResultCode = "";
    public String ResultTxt = "";
    public String ButtonNum = "";
    public String VarValue = "";
    public String SN = "";
    public String PinBlock = "";
    public String KSN = "";
    public String EntryMode = "";
    public String Track1Data = "";
    public String Track2Data = "";
    public String Track3Data = "";
    public String ExpiryDate = "";
    public String PAN = "";
    public String QRCode = "";
    public String Text = "";
    public String EMVData = "";
    public String AuthorizationResult = "";
    public String SignatureFlag = "";
    public String TagList = "";
    public String ModelName = "";
    public String OSVersion = "";
    public String PrimaryFirmVersion = "";
    public String MacAddress = "";
    public String LinesPerScreen = "";
    public String CharsPerLine = "";
    public String VarValue1 = "";
    public String VarValue2 = "";
    public String VarValue3 = "";
    public String VarValue4 = "";
    public String CardInsertStatus = "";
    public String MaskedPAN = "";
    public String BarcodeType = "";
    public String BarcodeData = "";
    public String EncryptionTransmissionBlock = "";
    public String PinBypassStatus = "";
    public String ContactlessTransactionPath = "";
    public String OnlinePINFlag = "";
    public String SignStatus = "";
    public String LabelSelected = "";
    public String EncryptedEMVTLVData = "";
    public String EncryptedSensitiveTLVData = "";
    public String SAFMode = "";
    public String StartDateTime = "";
    public String EndDateTime = "";
    public String DurationInDays = "";
    public String MaxNumber = "";
    public String TotalCeilingAmount = "";
    public String CeilingAmountPerCardType = "";
    public String HALOPerCardType = "";
    public String UploadMode = "";
    public String AutoUploadIntervalTime = "";
    public String DeleteSAFConfirmation = "";
    public String ResultData = "";
    public String Token = "";
    public String TokenSN = "";
    public String BlockValue = "";
    public String Checksum = "";
    public String Touchscreen = "";
    public String PinpadType = "";
    public String LuhnValidationResult = "";
    public String HardwareConfigurationBitmap = "";
    public String AppActivated = "";
    public String LicenseExpiry = "";
    public String EncryptionResultData = "";
    public String CardHolderName = "";
    public String ServiceCode = "";
    public String CVVCode = "";
    public String ZipCode = "";
    public String WifiMac = "";
    public String IssuerScriptResults = "";
    public String Cvm = "";
    public String TxnPath = "";
    public String TxnResult = "";
    public String SigFileName = "";
    public String ExtData = "";
    /**
     * Collections.emptyList() is immutable: adding to this list throws
     * UnsupportedOperationException, so a filler has to assign a new list rather than append.
     */
    public List<String> CustomEncryptedData = Collections.emptyList();

    public DeviceInfo DeviceInfo = new DeviceInfo();
    /**
     * Because the type is shared, a group taken from a PaymentResponse can be assigned here as it
     * stands; both responses then point at the same object.
     */
    public PaymentResponse.MultiMerchant MultiMerchant = new PaymentResponse.MultiMerchant();
    public PaymentResponse.VASResponseInfo VASResponseInfo = new PaymentResponse.VASResponseInfo();
    public GetPEDInfoResponse GetPEDInfoResponse = new GetPEDInfoResponse();
    public CustomMACInfo CustomMACInfo = new CustomMACInfo();

    /** Device values of the additional data (fields with @ExtDataName); it has none of its own. */
    public static class DeviceInfo {
    }

    /**
     * One loaded key slot and its KCV; the element type of the TMK, TPK, TAK and TDK lists.
     */
    public static class MasterSessionKeyInfo {
        public String KeySlot = "";
        public String KCV = "";
    }

    /**
     * The element type of the DUKPTKey and AESDUKPTKey lists; unlike MasterSessionKeyInfo it also
     * carries the slot's KSN.
     */
    public static class DUKPTKeyInfo {
        public String KeySlot = "";
        public String KSN = "";
        public String KCV = "";
    }

    /** The free key slots per key kind and the keys loaded in the PED. */
    public static class GetPEDInfoResponse {
        /**
         * Slot counts are kept as text and never parsed here, so an unreported count reads ""
         * rather than "0".
         */
        public String MasterAvailableKeySlotCount = "";
        public String SessionAvailableKeySlotCount = "";
        public String DUKPTAvailableKeySlotCount = "";
        public String AESDUKPTAvailableKeySlotCount = "";
        /**
         * Each key list starts as an empty mutable ArrayList, so entries can be appended in place,
         * unlike CustomEncryptedData, and a kind with no keys reads as an empty list.
         */
        public List<MasterSessionKeyInfo> TMK = new ArrayList<>();
        public List<MasterSessionKeyInfo> TPK = new ArrayList<>();
        public List<MasterSessionKeyInfo> TAK = new ArrayList<>();
        public List<MasterSessionKeyInfo> TDK = new ArrayList<>();
        public List<DUKPTKeyInfo> DUKPTKey = new ArrayList<>();
        public List<DUKPTKeyInfo> AESDUKPTKey = new ArrayList<>();
    }

    /**
     * Only Data and KSN come back here; the key slot, key type and work mode are set in
     * ManageRequest.CustomMACInformation.
     */
    public static class CustomMACInfo {
        public String Data = "";
        public String KSN = "";
    }
}
