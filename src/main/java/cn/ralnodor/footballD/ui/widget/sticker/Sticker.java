/*
 * Holds a bitmap and the matrix that maps its pixels into view coordinates. Drawing, hit testing
 * and handle positions all go through that matrix, and StickerSeriesView changes it to move, scale
 * and rotate the sticker.
 */
package cn.ralnodor.footballD.ui.widget.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * A bitmap placed on the StickerSeriesView by its own matrix (view coordinates).
 */
abstract class Sticker {
    final Bitmap bitmap;
    final Matrix matrix = new Matrix();

    Sticker(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, null);
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        float[] p = {x, y};
        // A matrix that cannot be inverted, such as one with scale 0, means the sticker is never
        // hit.
        if (!matrix.invert(inverse)) {
            return false;
        }
        inverse.mapPoints(p);
        // Mapping the touch back into bitmap space makes the test follow rotation and scale;
        // points on the edges count as inside.
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    /** Corners and centre in view coordinates: top-left, bottom-right, centre. */
    float[] points() {
        float[] p = {0, 0, bitmap.getWidth(), bitmap.getHeight(), bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(p);
        return p;
    }
}
