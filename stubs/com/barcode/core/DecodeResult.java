// Stand-in for the barcode library's result type: the text of a decoded QR code. The app's own
// CaptureHandler builds it from the zxing result.
package com.barcode.core;

public class DecodeResult {

    private final String text;

    public DecodeResult(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
