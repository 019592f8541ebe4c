/*
 * Wraps one shared ScannerHw and logs each call before handing open, close, read, stop,
 * barcode-map and settings operations to it. Every method passes PaxScannerHwException from the
 * driver straight to the caller. scanRead logs a masked form of the scanned content rather than
 * the content itself.
 */
package com.pax.poslink.peripheries;

import android.content.Context;
import android.text.TextUtils;

import com.pax.poslink.device.ScannerHw;
import com.pax.poslink.entity.ScanResult;
import com.pax.poslink.exceptions.PaxScannerHwException;
import com.pax.poslink.util.LogStaticWrapper;

import java.util.Map;

public class RenvaNixScannerHw {

    /**
     * Set only by getInstance; an instance made with new leaves it null.
     */
    public ScannerHw scanner;

    public void scanOpen() throws PaxScannerHwException {
        LogStaticWrapper.getLog().v("Open Scan...");
        scanner.open();
    }

    public void scanClose() throws PaxScannerHwException {
        LogStaticWrapper.getLog().v("Close Scan...");
        scanner.close();
    }

    public ScanResult scanRead(int timeoutSecond) throws PaxScannerHwException {
        LogStaticWrapper.getLog().v("Start Read...");
        // The driver's result is used without a null check.
        ScanResult result = scanner.read(timeoutSecond);
        String data = result.getContent();
        // Null or empty content skips the length and data log; the format is logged either way.
        if (!TextUtils.isEmpty(data)) {
            StringBuilder builder = new StringBuilder();
            builder.append("Scan Read: length=").append(data.length()).append(", data=");
            String contentPrint = "******";
            try {
                // Masks all but the ends: "ABC123" logs as "A******3", while content of one or two
                // characters logs as "****".
                if (data.length() > 2) {
                    contentPrint = data.charAt(0) + contentPrint + data.charAt(data.length() - 1);
                } else {
                    contentPrint = "****";
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            builder.append(contentPrint);
            LogStaticWrapper.getLog().v(builder.toString());
        }
        LogStaticWrapper.getLog().v("Scan Read: format=" + result.getFormat());
        return result;
    }

    public void scanStop() throws PaxScannerHwException {
        LogStaticWrapper.getLog().v("Stop Scan...");
        scanner.stop();
    }

    public Map<String, Integer> getBarcodeMap() throws PaxScannerHwException {
        LogStaticWrapper.getLog().v("getBarcodeMap...");
        return scanner.fetchBarcodeMap();
    }

    public void setBarcodeMap(Map<String, Integer> map) throws PaxScannerHwException {
        LogStaticWrapper.getLog().v("setBarcodeMap...");
        scanner.applyBarcodeMap(map);
    }

    public Map<String, String> getScannerSettings() throws PaxScannerHwException {
        LogStaticWrapper.getLog().v("getScannerSettings...");
        return scanner.getSettings();
    }

    public void setScannerSettings(Map<String, String> map) throws PaxScannerHwException {
        LogStaticWrapper.getLog().v("setScannerSettings...");
        scanner.setSettings(map);
    }

    /**
     * The first call builds the scanner from the application context; later contexts are ignored.
     */
    public static synchronized RenvaNixScannerHw getInstance(Context context) {
        if (instance == null) {
            context = context.getApplicationContext();
            RenvaNixScannerHw scannerHw = new RenvaNixScannerHw();
            scannerHw.scanner = new ScannerHw(context);
            instance = scannerHw;
        }
        return instance;
    }

    // singleton instance
    public static RenvaNixScannerHw instance;

}
