// Stand-in for the sticker library's Sticker: a drawable item placed on a StickerView by a Matrix
// (position, scale and horizontal mirroring; no rotation).
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

public abstract class Sticker {
    private final Matrix matrix = new Matrix();

    /** Width of the sticker's content, in its own (unscaled) coordinates. */
    public abstract int getWidth();

    /** Height of the sticker's content, in its own (unscaled) coordinates. */
    public abstract int getHeight();

    /** Draws the content into the rectangle (0, 0, getWidth(), getHeight()). */
    protected abstract void drawContent(Canvas canvas);

    public Matrix getMatrix() {
        return matrix;
    }

    void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        drawContent(canvas);
        canvas.restore();
    }

    /** The sticker's rectangle in view coordinates. */
    RectF getBounds() {
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        matrix.mapRect(rect);
        return rect;
    }

    boolean contains(float x, float y) {
        return getBounds().contains(x, y);
    }

    void flipHorizontally() {
        RectF bounds = getBounds();
        matrix.postScale(-1f, 1f, bounds.centerX(), bounds.centerY());
    }
}
