// Stand-in for the sticker library's TextSticker: a sticker that draws its text with a
// StaticLayout in the chosen colour, alignment and typeface.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Each setter changes the text, paint or alignment and then rebuilds the StaticLayout, which is as
 * wide as the widest line, capped at 90% of the screen width. The sticker's size is that layout
 * plus padding on each side.
 */
public class TextSticker extends Sticker {
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final float defaultTextSize;
    private final float minTextSize;
    private final int maxWidth;
    private final int padding;
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private StaticLayout layout;
    private int layoutWidth;

    public TextSticker(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        defaultTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32, metrics);
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, metrics);
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);
        maxWidth = Math.max(100, (int) (metrics.widthPixels * 0.9f));
        paint.setColor(Color.BLACK);
        paint.setTextSize(defaultTextSize);
        rebuild();
    }

    public void setText(String text) {
        this.text = text != null ? text : "";
        rebuild();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        rebuild();
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment != null ? alignment : Layout.Alignment.ALIGN_CENTER;
        rebuild();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface != null ? typeface : Typeface.DEFAULT);
        rebuild();
    }

    /** Starts again from the default text size and shrinks it until the widest line fits. */
    public void resizeText() {
        float size = defaultTextSize;
        paint.setTextSize(size);
        while (size > minTextSize && widestLine() > maxWidth) {
            size -= 1f;
            paint.setTextSize(size);
        }
        rebuild();
    }

    @Override
    public int getWidth() {
        return layoutWidth + 2 * padding;
    }

    @Override
    public int getHeight() {
        return layout.getHeight() + 2 * padding;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        canvas.save();
        canvas.translate(padding, padding);
        layout.draw(canvas);
        canvas.restore();
    }

    private float widestLine() {
        float widest = 0;
        for (String line : text.split("\n", -1)) {
            widest = Math.max(widest, paint.measureText(line));
        }
        return widest;
    }

    private void rebuild() {
        layoutWidth = Math.max(1, Math.min(maxWidth, (int) Math.ceil(widestLine())));
        layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, layoutWidth)
                .setAlignment(alignment)
                .build();
    }
}
