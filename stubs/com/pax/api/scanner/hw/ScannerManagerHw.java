// Stand-in for the terminal API's built-in hardware scanner (a device). The barcode held under
// the scanner is system property pax.scanner.barcode, as "FORMAT:content" (for example
// "QR CODE:hello"); scanRead waits up to the given seconds for one. Barcode map and settings are
// kept as set.
package com.pax.api.scanner.hw;

import com.pax.api.ApiException;
import com.pax.api.scanner.ScanResult;

import java.util.HashMap;
import java.util.Map;

/**
 * scanRead polls every 20 ms and leaves the property set, so each read returns the same barcode.
 * It clears the stop flag first, so only a scanStop made during a read ends it. Text without a
 * colon gives a null format and the whole text as content.
 */
public class ScannerManagerHw {
    private static final ScannerManagerHw INSTANCE = new ScannerManagerHw();
    private static final int USER_STOP = -7, OUT_OF_TIME = -4, EXECUTE = -3;

    private boolean opened;
    private volatile boolean stopped;
    private Map<String, Integer> barcodeMap = new HashMap<>();
    private Map<String, String> settings = new HashMap<>();

    public static ScannerManagerHw getInstance() {
        return INSTANCE;
    }

    public synchronized void scanOpen() {
        opened = true;
    }

    public synchronized void scanClose() {
        opened = false;
    }

    public void scanStop() {
        stopped = true;
    }

    public ScanResult scanRead(int timeoutSeconds) throws ApiException, InterruptedException {
        if (!opened) {
            throw new ApiException(EXECUTE);
        }
        stopped = false;
        long end = System.currentTimeMillis() + timeoutSeconds * 1000L;
        while (true) {
            String held = System.getProperty("pax.scanner.barcode");
            if (held != null) {
                int colon = held.indexOf(':');
                return new ScanResult(colon < 0 ? null : held.substring(0, colon), held.substring(colon + 1));
            }
            if (stopped) {
                throw new ApiException(USER_STOP);
            }
            if (System.currentTimeMillis() >= end) {
                throw new ApiException(OUT_OF_TIME);
            }
            Thread.sleep(20);
        }
    }

    public synchronized Map<String, Integer> getBarcodeMap() {
        return new HashMap<>(barcodeMap);
    }

    public synchronized void setBarcodeMap(Map<String, Integer> map) {
        barcodeMap = new HashMap<>(map);
    }

    public synchronized Map<String, String> getScannerSettings() {
        return new HashMap<>(settings);
    }

    public synchronized void setScannerSettings(Map<String, String> map) {
        settings = new HashMap<>(map);
    }
}
