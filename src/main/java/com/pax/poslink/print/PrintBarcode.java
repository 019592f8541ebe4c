/*
 * Turns a comma-separated barcode description into a rendered Bitmap. generateBarcode parses the
 * type, size and length fields, looks the type up in the static BarCodeType table, has that entry
 * validate the data, derives width and height from maxWidth and the length, and lets the entry's
 * renderer draw. Missing fields, bad numbers, unknown types, failed validation and renderer errors
 * are all reported as PrintDataException.
 */
package com.pax.poslink.print;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.ArrayMap;

import app.check.ZipUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.pax.renvanix.log.FileLogger;
import pos.barcode.BarcodeLengthRange;
import pos.barcode.BarcodeRenderer;
import barcode.BarcodeResult;
import pos.barcode.BarcodeLengthValidator;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collections;

public class PrintBarcode {
    /**
     * Generate barcode barcode result.
     *
     * @param maxWidth the max width
     * @param barcodeLine the data ,barcodeType,barcodeSize,barcodeLength,barcodeData
     * @return the barcode result
     * @throws PrintDataException the print data exception
     */
    /**
     * 调用zxing生成指定参数的bitmap
     * barcodeLine为一组用,分开的String，0位不使用
     * 1为barcodeType
     * 2为barcodeSize，根据条码类型不同而不同
     * 3为barcodeLength，给出条码长度信息
     * 4为barcodeData,给出要转换的data
     */
    public static BarcodeResult generateBarcode(int maxWidth, String barcodeLine) throws PrintDataException {
        Bitmap bitmap;
        if (ZipUtils.isEmpty(barcodeLine)) {
            throw new PrintDataException("Barcode Data Invalid");
        }
        // Plain comma split: data containing a comma keeps only the part before it, and trailing
        // empty fields are dropped, so "x,7,8,5," has four fields and fails as Barcode Format
        // Invalid.
        String[] fields = barcodeLine.split(",");
        // Kept outside the try so the NumberFormatException message can show whichever fields were
        // read before parsing failed.
        String typeText = "";
        String sizeText = "";
        String lengthText = "";
        try {
            String sType = fields[1];
            typeText = sType;
            String sSize = fields[2];
            sizeText = sSize;
            String sLength = fields[3];
            lengthText = sLength;
            String barcodeData = fields[4];

            int iType = Integer.parseInt(sType);
            int iSize = Integer.parseInt(sSize);
            int iLength = Integer.parseInt(sLength);
            // The raw ArrayMap needs the cast; GRIDMATRIX has a constant but no table entry, so
            // type 6 fails here as not supported.
            BarcodeSpec spec = (BarcodeSpec) BarCodeType.barcodeTypes.get(iType);
            if (spec == null) {
                throw new PrintDataException("Barcode Type Not Supported:" + sType);
            }
            int typeId = spec.typeId;
            // A false result rejects the line before anything is drawn.
            if (!spec.validate(barcodeData, iSize, iLength)) {
                throw new PrintDataException("Barcode Format Invalid:code=" + sType + ", size=" + sSize + ", dataLength=" + sLength);
            }

            try {
                int barcodeWidth, barcodeHeight;
                // Mode 2, used only by QRCODE, takes the full maxWidth; other modes divide it by a
                // length-dependent divisor.
                if (spec.mode == 2) {
                    barcodeWidth = maxWidth;
                } else {
                    // For non-PDF417 types the divisor is 1.3 - iLength/30*0.6: with maxWidth 384
                    // and iLength 10 it is 1.1, giving 349; PDF417 always divides by 1.2, giving
                    // 320.
                    barcodeWidth = (int) (maxWidth / (typeId == BarCodeType.PDF417 ? 1.2f : 1.3f - iLength / 30f * 0.6f));
                }

                if (spec.mode == 1) {
                    // Height comes from maxWidth, not barcodeWidth: with 384, a CODE128 of length
                    // 10 gets 384/7 = 54 and a PDF417 of length 30 gets 384/4 = 96.
                    barcodeHeight = (int) (maxWidth / (typeId == BarCodeType.PDF417
                            ? 6f - iLength / 30f * 2f
                            : 8f - iLength / 30f * 3f));
                } else {
                    // Mode 2 therefore gets a maxWidth-by-maxWidth square.
                    barcodeHeight = barcodeWidth;
                }
                bitmap = spec.renderer.render(barcodeData, barcodeWidth, barcodeHeight);
                BarcodeResult result = new BarcodeResult();
                result.bitmap = bitmap;
                result.type = iType;
                result.data = barcodeData;
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                FileLogger.exception(e);
                throw new PrintDataException("Generate Barcode Fail:" + e.getMessage());
            }
        } catch (NumberFormatException e) {
            throw new PrintDataException("Barcode Format Invalid:code=" + typeText + ", size=" + sizeText + ", dataLength=" + lengthText);
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            FileLogger.exception(e);
            throw new PrintDataException("Barcode Format Invalid");
        }
    }

    /**
     * android.util.ArrayMap exists only from API 19, matching the KITKAT target.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static class BarCodeType {
        public static final int CODE39 = 1;
        public static final int CODE128 = 2;
        public static final int EAN13 = 3;
        public static final int EAN128 = 4;
        public static final int PDF417 = 5;
        public static final int GRIDMATRIX = 6;
        public static final int QRCODE = 7;

        /**
         * Keyed by the boxed type constants, which the autoboxed int lookup in generateBarcode
         * matches.
         */
        public static final ArrayMap barcodeTypes = new ArrayMap<>();

        static {
            // Each entry holds a type id, a layout mode, a list of size-to-length-range pairs and
            // a renderer; a list lets one size carry several ranges, as CODE128 size 2 does.
            barcodeTypes.put(CODE39, new BarcodeSpec(
                    CODE39,
                    1,
                    Collections.singletonList(
                            new AbstractMap.SimpleEntry<>(1, new BarcodeLengthRange(1, 12))
                    ),
                    new BarcodeRenderer(BarcodeFormat.CODE_39)
            ));

            barcodeTypes.put(CODE128, new BarcodeSpec(
                    CODE128,
                    1,
                    Arrays.asList(
                            new AbstractMap.SimpleEntry<>(1, new BarcodeLengthRange(1, 26)),
                            new AbstractMap.SimpleEntry<>(2, new BarcodeLengthRange(1, 8)),
                            new AbstractMap.SimpleEntry<>(2, new BarcodeLengthRange(10, 10))
                    ),
                    new BarcodeRenderer(BarcodeFormat.CODE_128)));

            barcodeTypes.put(EAN13, new BarcodeSpec(
                    EAN13,
                    1,
                    Arrays.asList(
                            new AbstractMap.SimpleEntry<>(1, new BarcodeLengthRange(12, 12))
                    ),
                    new BarcodeRenderer(BarcodeFormat.EAN_13)));

            BarcodeRenderer ean128Renderer = new BarcodeRenderer(BarcodeFormat.CODE_128);
            // EAN128 reuses the CODE_128 format with zxing's GS1_FORMAT hint set.
            ean128Renderer.hints.put(EncodeHintType.GS1_FORMAT, true);
            barcodeTypes.put(EAN128, new BarcodeLengthValidator(
                    EAN128,
                    1,
                    Arrays.asList(
                            new AbstractMap.SimpleEntry<>(1, new BarcodeLengthRange(5, 28))
                    ),
                    ean128Renderer));

            BarcodeRenderer pdfRenderer = new BarcodeRenderer(BarcodeFormat.PDF_417);
            // PDF417 data is encoded with the ISO8859-1 character set hint.
            pdfRenderer.hints.put(EncodeHintType.CHARACTER_SET, "ISO8859-1");
            barcodeTypes.put(PDF417, new BarcodeSpec(
                    PDF417,
                    1,
                    Arrays.asList(
                            new AbstractMap.SimpleEntry<Integer, BarcodeLengthRange>(2, new BarcodeLengthRange(1, 74))
                    ),
                    pdfRenderer));

            barcodeTypes.put(QRCODE, new BarcodeSpec(
                    QRCODE,
                    2,
                    Arrays.asList(
                            new AbstractMap.SimpleEntry<Integer, BarcodeLengthRange>(8, new BarcodeLengthRange(1, 126))
                    ),
                    new BarcodeRenderer(BarcodeFormat.QR_CODE)));
        }
    }
}
