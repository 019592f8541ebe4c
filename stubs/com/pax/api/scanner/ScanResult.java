// Stand-in for the terminal API's scan result (a device): the format name and content of one
// barcode.
package com.pax.api.scanner;

public class ScanResult {
    private final String format;
    private final String content;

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
