// Stand-in for barcode4j's Android bitmap output (barcode4j 2.1, which is served, only draws through AWT): a canvas
// provider that paints the bars and the human-readable text barcode4j lays out, in millimetres, into an
// android.graphics.Bitmap at the given resolution.
package org.krysalis.barcode4j.output.android.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import org.krysalis.barcode4j.BarcodeDimension;
import org.krysalis.barcode4j.TextAlignment;
import org.krysalis.barcode4j.output.AbstractCanvasProvider;
import org.krysalis.barcode4j.tools.UnitConv;

public class AndroidBitmapCanvasProvider extends AbstractCanvasProvider {

    private final int resolution;
    private final Bitmap.Config config;
    private final Paint paint = new Paint();
    private Bitmap bitmap;
    private Canvas canvas;

    /**
     * @param resolution dots per inch
     * @param config pixel format of the bitmap
     * @param antiAlias whether edges are smoothed
     * @param orientation 0, 90, 180 or 270 degrees, clockwise
     */
    public AndroidBitmapCanvasProvider(int resolution, Bitmap.Config config, boolean antiAlias, int orientation) {
        super(orientation);
        this.resolution = resolution;
        this.config = config;
        paint.setAntiAlias(antiAlias);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void establishDimensions(BarcodeDimension dim) {
        super.establishDimensions(dim);
        int orientation = BarcodeDimension.normalizeOrientation(getOrientation());
        int width = UnitConv.mm2px(dim.getWidthPlusQuiet(orientation), resolution);
        int height = UnitConv.mm2px(dim.getHeightPlusQuiet(orientation), resolution);
        bitmap = Bitmap.createBitmap(width, height, config);
        canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // the barcode is laid out unrotated; turn the canvas so that it lands rotated in the bitmap
        switch (orientation) {
            case 90:
                canvas.translate(width, 0);
                break;
            case 180:
                canvas.translate(width, height);
                break;
            case 270:
                canvas.translate(0, height);
                break;
            default:
                break;
        }
        canvas.rotate(orientation);
        float pixelsPerMm = (float) (resolution / 25.4d);
        canvas.scale(pixelsPerMm, pixelsPerMm);
    }

    @Override
    public void deviceFillRect(double x, double y, double w, double h) {
        canvas.drawRect((float) x, (float) y, (float) (x + w), (float) (y + h), paint);
    }

    /** y1 is the baseline; the text goes between x1 and x2 as the alignment says. */
    @Override
    public void deviceText(String text, double x1, double x2, double y1, String fontName, double fontSize, TextAlignment textAlign) {
        paint.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
        paint.setTextSize((float) UnitConv.pt2mm(fontSize));
        if (textAlign == TextAlignment.TA_JUSTIFY && text.length() > 1) {
            paint.setTextAlign(Paint.Align.CENTER);
            double step = (x2 - x1) / text.length();
            for (int i = 0; i < text.length(); i++) {
                canvas.drawText(text.substring(i, i + 1), (float) (x1 + step * (i + 0.5d)), (float) y1, paint);
            }
        } else if (textAlign == TextAlignment.TA_LEFT) {
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(text, (float) x1, (float) y1, paint);
        } else if (textAlign == TextAlignment.TA_RIGHT) {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(text, (float) x2, (float) y1, paint);
        } else {
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, (float) ((x1 + x2) / 2d), (float) y1, paint);
        }
    }

    /** @return the drawn barcode */
    public Bitmap finish() {
        return bitmap;
    }
}
