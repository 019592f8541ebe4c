// Stand-in for the terminal API's image barcode decoder (a device): zxing decodes the
// luminance plane (the first width x height bytes, as in an NV21 camera frame) of frames of the
// size given to init, for the codecs left enabled; the format comes back under the codec's name.
package com.pax.api.scanner.lite;

import android.content.Context;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.pax.api.ApiException;
import com.pax.api.scanner.ScanResult;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * init enables every codec number in the table. startDecode keeps the formats whose number is
 * still enabled, and returns null when none is or nothing decodes. It throws ApiException(1)
 * before init, after unInit, or for a frame shorter than width x height. For example, disabling 1
 * drops both UPC_A and UPC_E, and enabling a number outside the table decodes nothing.
 */
public class ScannerManagerLite {
    private static final ScannerManagerLite INSTANCE = new ScannerManagerLite();
    private static final Map<BarcodeFormat, Integer> CODECS = new EnumMap<>(BarcodeFormat.class);
    private static final Map<BarcodeFormat, String> NAMES = new EnumMap<>(BarcodeFormat.class);

    static {
        codec(1, "UPC", BarcodeFormat.UPC_A, BarcodeFormat.UPC_E);
        codec(2, "C39", BarcodeFormat.CODE_39);
        codec(3, "C128", BarcodeFormat.CODE_128);
        codec(4, "I25", BarcodeFormat.ITF);
        codec(5, "C93", BarcodeFormat.CODE_93);
        codec(6, "GS1 DATABAR", BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED);
        codec(9, "PDF417", BarcodeFormat.PDF_417);
        codec(11, "MAXICODE", BarcodeFormat.MAXICODE);
        codec(12, "QR CODE", BarcodeFormat.QR_CODE);
        codec(13, "DATA MATRIX", BarcodeFormat.DATA_MATRIX);
        codec(14, "AZTEC", BarcodeFormat.AZTEC);
        codec(22, "CodaBar", BarcodeFormat.CODABAR);
    }

    private final Set<Integer> enabled = new HashSet<>();
    private int width;
    private int height;
    private boolean ready;

    private static void codec(int number, String name, BarcodeFormat... formats) {
        for (BarcodeFormat format : formats) {
            CODECS.put(format, number);
            NAMES.put(format, name);
        }
    }

    public static ScannerManagerLite getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, int maxWidth, int maxHeight) {
        width = maxWidth;
        height = maxHeight;
        enabled.addAll(CODECS.values());
        ready = true;
    }

    public synchronized void enableCodec(int codec) {
        enabled.add(codec);
    }

    public synchronized void disableCodec(int codec) {
        enabled.remove(codec);
    }

    public synchronized ScanResult startDecode(byte[] image) throws ApiException {
        if (!ready || image.length < width * height) {
            throw new ApiException(1);
        }
        List<BarcodeFormat> formats = new ArrayList<>();
        for (Map.Entry<BarcodeFormat, Integer> entry : CODECS.entrySet()) {
            if (enabled.contains(entry.getValue())) {
                formats.add(entry.getKey());
            }
        }
        if (formats.isEmpty()) {
            return null;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(image, width, height, 0, 0, width, height, false))), hints);
            return new ScanResult(NAMES.get(result.getBarcodeFormat()), result.getText());
        } catch (ReaderException e) {
            return null;
        }
    }

    public synchronized void unInit() {
        ready = false;
    }
}
