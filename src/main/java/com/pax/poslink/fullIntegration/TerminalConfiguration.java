/*
 * Holds the EMV terminal values as plain strings with getters. Nothing here checks their format or
 * range, so each value goes out exactly as the caller set it.
 */
package com.pax.poslink.fullIntegration;

/**
 * The EMV terminal values an input account request sends along; "" leaves the terminal's own.
 */
public class TerminalConfiguration {
    /**
     * These eight fields mirror, in the same order, the A50 entries
     * EmvKernelConfigurationSelection through TransactionCVMLimit in REQUEST_FIELDS.
     */
    public String emvKernelConfigurationSelection = "";
    public String transactionDate = "";
    public String transactionTime = "";
    public String currencyCode = "";
    public String currencyExponent = "";
    public String merchantCategoryCode = "";
    public String transactionSequenceNumber = "";
    public String transactionCVMLimit = "";

    public String getEmvKernelConfigurationSelection() {
        return emvKernelConfigurationSelection;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public String getTransactionTime() {
        return transactionTime;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getCurrencyExponent() {
        return currencyExponent;
    }

    public String getMerchantCategoryCode() {
        return merchantCategoryCode;
    }

    public String getTransactionSequenceNumber() {
        return transactionSequenceNumber;
    }

    public String getTransactionCVMLimit() {
        return transactionCVMLimit;
    }
}
