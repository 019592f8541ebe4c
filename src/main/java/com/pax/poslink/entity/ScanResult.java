package com.pax.poslink.entity;

/**
 * One barcode read by the scanner: its format name and its content, each null when nothing was read.
 */
public class ScanResult {
    public final String format;
    public final String content;

    public ScanResult(String format, String content) {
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
