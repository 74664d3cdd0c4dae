/*
 * Parses SVG text and draws it onto a new bitmap whose size is the document's declared width and
 * height, rounded up to whole pixels, over a pale yellow fill. Returns null when the width is -1
 * or when parsing or drawing fails.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.caverock.androidsvg.SVG;

public class SvgRenderer {

    /// renders a Scalable vector graphics string as a bitmap image
    public static Bitmap renderSvg(String svgCode)
    {
        try {
            final SVG svg = SVG.getFromString(svgCode);
            // Only the width is checked; a width of -1 skips rendering.
            if (svg.getDocumentWidth() != -1) {

                // Rounding up means a width of 10.2 gives an 11-pixel bitmap.
                final Bitmap newBM = Bitmap.createBitmap((int) Math.ceil(svg.getDocumentWidth()), (int) Math.ceil(svg.getDocumentHeight()), Bitmap.Config.ARGB_8888);

                // Create a canvas to draw onto
                final Canvas bmcanvas = new Canvas(newBM);

                bmcanvas.drawRGB(255, 255, 209);

                // Render our document onto our canvas
                svg.renderToCanvas(bmcanvas);

                return newBM;
            }
        }
        catch (Exception e) {
            // swallow error
        }

        return null;
    }
}
