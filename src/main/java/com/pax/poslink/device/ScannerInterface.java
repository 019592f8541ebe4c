/*
 * Contract for a hardware barcode scanner. It covers the scanner's lifecycle, reads with a timeout
 * that return a ScanResult, and configuration maps with string or integer values. Every operation
 * reports a hardware failure as PaxScannerHwException.
 */
package com.pax.poslink.device;

import com.pax.poslink.entity.ScanResult;
import com.pax.poslink.exceptions.PaxScannerHwException;

import java.util.Map;

public interface ScannerInterface {

    void open() throws PaxScannerHwException;

    void close() throws PaxScannerHwException;

    void stop() throws PaxScannerHwException;

    ScanResult read(int timeout) throws PaxScannerHwException;

    Map<String, String> getSettings() throws PaxScannerHwException;

    void setSettings(Map<String, String> settings) throws PaxScannerHwException;

    Map<String, Integer> fetchBarcodeMap() throws PaxScannerHwException;

    void applyBarcodeMap(Map<String, Integer> barcodeMap) throws PaxScannerHwException;
}
