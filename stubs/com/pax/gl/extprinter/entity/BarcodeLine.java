// Stand-in for the vendor's GL external-printer SDK (outside code, not served): a barcode that the
// printer draws itself. Width (module width, 2 to 6) and height (dots) are optional.
package com.pax.gl.extprinter.entity;

public class BarcodeLine {
    public enum EBarcodeType { UPC_A, UPC_E, JAN13, JAN8, CODE39, ITF, CODABAR, CODE93, CODE128 }

    private String barcode;
    private final EBarcodeType barCodeType;
    private final EAlign align;
    private Integer width;
    private Integer height;

    public BarcodeLine(String barcode, EBarcodeType barCodeType, EAlign align) {
        this.barcode = barcode;
        this.barCodeType = barCodeType;
        this.align = align;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public EBarcodeType getBarCodeType() {
        return barCodeType;
    }

    public EAlign getAlign() {
        return align;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }
}
