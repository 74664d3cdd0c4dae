// Small working replacement for a third-party library: the default decoder of the LivotovLabs
// CAMView scanner library (not on Maven Central). It decodes for real with com.google.zxing:core.
package com.nornemex.farmmanager.ui.barcodescanner;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

/**
 * Decodes QR codes and the other formats ZXing reads from the luminance plane of a preview frame.
 */
public class DefaultBarcodeDecoder implements BarcodeDecoder {
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    public String decode(byte[] data, int width, int height) {
        if (data == null || data.length < width * height) {
            return null;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            return reader.decodeWithState(bitmap).getText();
        } catch (ReaderException e) {
            // Nothing readable in this frame; the next frame is tried.
            return null;
        } finally {
            reader.reset();
        }
    }
}
