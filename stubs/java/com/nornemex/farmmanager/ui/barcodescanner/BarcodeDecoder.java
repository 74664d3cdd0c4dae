// Small working replacement for a third-party library: the barcode decoder contract of the
// LivotovLabs CAMView scanner library (not on Maven Central), with only the member ScannerView calls.
package com.nornemex.farmmanager.ui.barcodescanner;

/**
 * Turns one camera preview frame into the text of the barcode it shows.
 */
public interface BarcodeDecoder {

    /**
     * data is a preview frame (NV21: its first width x height bytes are the luminance plane).
     * Returns the decoded text, or null when the frame holds no readable barcode.
     */
    String decode(byte[] data, int width, int height);
}
