package com.pax.renvanix;

import com.pax.poslink.device.TagMapBuilder;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A manage command for the terminal (card input with EMV ...). TransType is the command's number
 * ("A50" is 50; the reply, one more, is the ManageUnpacker row that reads it), EDCType the EDC
 * type (0 all, 1 credit ... 7 check) and Trans the transaction type the card is read for; -1 is
 * "not set" for all three.
 */
public class ManageRequest {
    /** The manage commands by name, with their command numbers. */
    static final Map TRANS_TYPES = TagMapBuilder.builder().put("INPUTACCOUNTWITHEMV", 50).build();
    static final String[] EDC_TYPES = {"ALL", "CREDIT", "DEBIT", "EBT", "GIFT", "LOYALTY", "CASH", "CHECK"};

    public int TransType = -1;
    public int EDCType = -1;
    public int Trans = -1;
    public String Amount = "";
    public String CashBackAmt = "";
    public String MagneticSwipeEntryFlag = "";
    public String ManualEntryFlag = "";
    public String ContactlessEntryFlag = "";
    public String ContactEMVEntryFlag = "";
    public String FallbackSwipeEntryFlag = "";
    public String FallbackInsertEntryFlag = "";
    public String ScannerEntryFlag = "";
    public String FrontCameraFlag = "";
    public String RearCameraFlag = "";
    public String ExpiryDatePrompt = "";
    public String CVVPrompt = "";
    public String ZipCodePrompt = "";
    public String EncryptionFlag = "";
    public String KeySlot = "";
    public String PaddingChar = "";
    public String TrackDataSentinel = "";
    public String ContinuousScreen = "";
    public String MINAccountLength = "";
    public String MAXAccountLength = "";
    public String EmvKernelConfigurationSelection = "";
    public String TransactionDate = "";
    public String TransactionTime = "";
    public String CurrencyCode = "";
    public String CurrencyExponent = "";
    public String MerchantCategoryCode = "";
    public String TransactionSequenceNumber = "";
    public String TransactionCVMLimit = "";
    public String TagList = "";
    public String TimeOut = "";
    public String ExtData = "";
    public String KSNFlag = "";
    public String FallbackToManualEntryFlag = "";
    public List CustomData = Collections.emptyList();
    public CustomMACInformation CustomMACInformation = new CustomMACInformation();

    public static class CustomMACInformation {
        public String KeySlot = "";
        public String KeyType = "";
        public String Data = "";
        public String WorkMode = "";
    }

    public int ParseTransType(String name) {
        Object code = TRANS_TYPES.get(name);
        return code == null ? -1 : (Integer) code;
    }

    public int ParseEDCType(String name) {
        return Arrays.asList(EDC_TYPES).indexOf(name);
    }

    /** The code of a transaction type name (RenvaNixCommon.paymentTypeNames), or -1. */
    public int ParseTrans(String name) {
        for (int i = 1; i < RenvaNixCommon.paymentTypeNames.length; i++) {
            if (!name.isEmpty() && RenvaNixCommon.paymentTypeNames[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
