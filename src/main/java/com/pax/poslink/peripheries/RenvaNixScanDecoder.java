/*
 * Decodes barcodes from image bytes through a scanner library loaded at run time by reflection,
 * and turns individual symbologies on or off. init fetches the library's manager and sizes it.
 * decode, release and both format methods throw unless that has happened, and release tears the
 * manager down and clears it. Format names map to integer codec ids. UPC-A and UPC-E are aliases
 * sharing the UPC codec, so they are also tracked in disabledFormats and filtered out of decode
 * results.
 */
package com.pax.poslink.peripheries;

import android.content.Context;

import com.pax.poscomm.posapi.peripheries.NeptuneBase;
import com.pax.poslink.device.TagMapBuilder;
import com.pax.poslink.device.TaskExecutor;
import com.pax.poslink.util.ArrayUtil;
import com.pax.poslink.util.LogStaticWrapper;

import java.util.ArrayList;
import java.util.Map;

public class RenvaNixScanDecoder {
    /**
     * Codec ids passed to the library's enableCodec and disableCodec; a name missing here, such as
     * an alias before it is resolved, has no codec and nothing is sent.
     */
    public static final Map formatCodes = TagMapBuilder.builder()
            .put("UPC", 1)
            .put("C39", 2)
            .put("C128", 3)
            .put("I25", 4)
            .put("C93", 5)
            .put("GS1 DATABAR", 6)
            .put("MSI", 7)
            .put("CODEBLOCK F", 8)
            .put("PDF417", 9)
            .put("MICROPDF", 10)
            .put("MAXICODE", 11)
            .put("QR CODE", 12)
            .put("DATA MATRIX", 13)
            .put("AZTEC", 14)
            .put("HAXIN", 15)
            .put("MATRIX 25", 16)
            .put("TRIOPTIC", 17)
            .put("STRAIGHT 25", 18)
            .put("TELEPEN", 19)
            .put("C11", 20)
            .put("NEC25", 21)
            .put("CodaBar", 22)
            .put("HK25", 23)
            .put("POSTAL", 24)
            .build();

    /**
     * Set by init, even when the library's own init then fails, and cleared by release; decode,
     * release and both format methods throw IllegalAccessError while it is null.
     */
    public Object scannerManager;
    public final Context context;
    /**
     * Holds alias names such as "UPC-A" that were disabled, each once. decode drops any result
     * whose format is listed here.
     */
    public final ArrayList disabledFormats = new ArrayList(8);
    /**
     * Maps each alias to its base name; both UPC variants resolve to "UPC" and so to codec 1.
     */
    public final static Map formatAliases;

    static {
        formatAliases = TagMapBuilder.builder()
                .put("UPC-A", "UPC")
                .put("UPC-E", "UPC")
                .build();
    }

    // Create a scan image decoder
    public RenvaNixScanDecoder(Context context) {
        // Keeps the application context, which is what the dex loader and the library's init
        // receive.
        this.context = context.getApplicationContext();
    }

    public void disableFormat(String format) {
        if (scannerManager == null) throw new IllegalAccessError("init() is not called!");
        LogStaticWrapper.getLog().v("Disable:" + format);
        // An alias is recorded once. The codec is then disabled only when disabledFormats holds
        // all the alias keys found for the base name. The assignment inside that condition
        // replaces format with the base name, so the codec lookup after it uses "UPC", not the
        // alias. Until then only decode hides the alias, and the other variant still scans.
        if (formatAliases.containsKey(format)) {
            if (!disabledFormats.contains(format)) {
                disabledFormats.add(format);
            }
            if (ArrayUtil.listContainsSubList(disabledFormats, ArrayUtil.getKeyListFromValue(formatAliases, format = (String) formatAliases.get(format)))) {
                Integer codec = (Integer) formatCodes.get(format);
                if (codec != null) {
                    try {
                        // Each call fetches the manager again through getInstance instead of using
                        // scannerManager; reflection failures are logged and swallowed, so the
                        // caller is not told.
                        Class clazz = NeptuneBase.loadDex(this.context).loadClass("com.pax.api.scanner.lite.ScannerManagerLite");
                        Object manager = clazz.getMethod("getInstance").invoke(null);
                        manager.getClass().getMethod("disableCodec", int.class).invoke(manager, codec);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogStaticWrapper.getLog().exceptionLog(e);
                    }
                }
            }
        } else {
            // A non-alias name disables its codec at once and is not recorded in disabledFormats;
            // an unknown name is only logged.
            Integer codec = (Integer) formatCodes.get(format);
            if (codec != null) {
                try {
                    Class clazz = NeptuneBase.loadDex(this.context).loadClass("com.pax.api.scanner.lite.ScannerManagerLite");
                    Object manager = clazz.getMethod("getInstance").invoke(null);
                    manager.getClass().getMethod("disableCodec", int.class).invoke(manager, codec);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogStaticWrapper.getLog().exceptionLog(e);
                }
            }
        }
    }

    public void enableFormat(String format) {
        if (scannerManager == null) throw new IllegalAccessError("init() is not called!");
        LogStaticWrapper.getLog().v("Enable:" + format);
        // Enabling an alias turns the shared UPC codec back on for both variants, but only this
        // alias leaves disabledFormats. After disabling both and enabling UPC-A, UPC-E reaches the
        // codec again, yet decode keeps discarding it.
        if (formatAliases.containsKey(format)) {
            disabledFormats.remove(format);
            format = (String) formatAliases.get(format);
        }
        Integer codec = (Integer) formatCodes.get(format);
        if (codec != null) {
            try {
                Class clazz = NeptuneBase.loadDex(this.context).loadClass("com.pax.api.scanner.lite.ScannerManagerLite");
                Object manager = clazz.getMethod("getInstance").invoke(null);
                manager.getClass().getMethod("enableCodec", int.class).invoke(manager, codec);
            } catch (Exception e) {
                e.printStackTrace();
                LogStaticWrapper.getLog().exceptionLog(e);
            }
        }
    }

    /**
     * init the scanner manager in sdk
     */
    public boolean init(int maxImageWidth, int maxImageHeight) {
        // If getInstance succeeds but the library's init throws, scannerManager stays set although
        // false is returned, so later calls pass the null check.
        LogStaticWrapper.getLog().v("Init scanner decoder:Width=" + maxImageWidth + ", Height=" + maxImageHeight);
        try {
            Class clazz = NeptuneBase.loadDex(this.context).loadClass("com.pax.api.scanner.lite.ScannerManagerLite");
            scannerManager = clazz.getMethod("getInstance").invoke(null);
            scannerManager.getClass().getMethod("init", Context.class, int.class, int.class)
                    .invoke(scannerManager, this.context, maxImageWidth, maxImageHeight);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogStaticWrapper.getLog().exceptionLog(e);
            return false;
        }
    }

    /**
     * decode on async thread
     *
     * @param imageData image data
     * @param callback  result
     */
    public void asyncDecode(final byte[] imageData, final DecodeCallback callback) {
        // The decode runs on TaskExecutor's primary thread. A null callback drops the result, and
        // an IllegalAccessError from a missing init is thrown on that thread, not to the caller.
        TaskExecutor.getInstance().runOnPrimary(new Runnable() {
            @Override
            public void run() {
                DecodeResult result = decode(imageData);
                if (callback != null) {
                    callback.onDecoded(result);
                }
            }
        });
    }

    /**
     * decode,synchronize function.
     *
     * @param imageData image data
     * @return decode result
     */
    public DecodeResult decode(byte[] imageData) {
        if (scannerManager == null) throw new IllegalAccessError("init() is not called!");
        try {
            Object scanResult = scannerManager.getClass().getMethod("startDecode", byte[].class).invoke(scannerManager, imageData);
            // A null library result, a disabled format and any exception all give the same empty
            // DecodeResult, with null format and content.
            if (scanResult == null) return new DecodeResult(null, null);
            Object format = scanResult.getClass().getMethod("getFormat").invoke(scanResult);
            Object content = scanResult.getClass().getMethod("getContent").invoke(scanResult);
            // Both values are cast to String; any other type throws ClassCastException, which the
            // catch below turns into an empty result.
            String formatStr = format == null ? null : (String) format;
            String contentStr = content == null ? null : (String) content;
            DecodeResult result = new DecodeResult(formatStr, contentStr);
            // The check uses the format after DecodeResult's UPC reclassification, so a
            // 12-character "UPC" result is compared as "UPC-A".
            if (disabledFormats.contains(result.getFormat())) {
                return new DecodeResult(null, null);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            LogStaticWrapper.getLog().e(e.getMessage());
            return new DecodeResult(null, null);
        }
    }

    /**
     * release the scanner manager
     */
    public synchronized void release() {
        // No other instance method is synchronized, so this lock does not exclude a running
        // decode. scannerManager is cleared even when unInit fails, so init must run again before
        // further use.
        if (scannerManager == null) throw new IllegalAccessError("init() is not called!");
        LogStaticWrapper.getLog().v("Release scanner decoder");
        try {
            scannerManager.getClass().getMethod("unInit").invoke(scannerManager);
        } catch (Exception e) {
            e.printStackTrace();
            LogStaticWrapper.getLog().exceptionLog(e);
        }
        scannerManager = null;
    }

    /**
     * the callback
     */
    public interface DecodeCallback {
        void onDecoded(DecodeResult result);
    }

    /**
     * decode result value object.
     */
    public static class DecodeResult {
        public final String format;
        public final String content;

        public DecodeResult(String format, String content) {
            // Only a "UPC" format with content is renamed. Twelve characters give "UPC-A". Seven
            // or eight starting with 0 or 1 give "UPC-E", e.g. "0123456". "2123456", or any other
            // length, stays "UPC".
            if ("UPC".equals(format) && content != null) {
                if (content.length() == 12) {
                    format = "UPC-A";
                } else if ((content.length() == 7 || content.length() == 8) && (content.startsWith("0") || content.startsWith("1"))) {
                    format = "UPC-E";
                }
            }
            this.format = format;
            this.content = content;
        }

        public String getFormat() {
            return format;
        }

        public String getContent() {
            return content;
        }
    }

    // singleton instance
    public static RenvaNixScanDecoder instance;

    /**
     * Creates the shared decoder on the first call; later contexts are ignored, and init is not
     * called here.
     */
    public static synchronized RenvaNixScanDecoder getInstance(Context context) {
        if (instance == null) {
            instance = new RenvaNixScanDecoder(context);
        }
        return instance;
    }
}
