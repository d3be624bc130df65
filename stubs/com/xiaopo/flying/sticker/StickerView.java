// Stand-in for the sticker library's StickerView: a layer that draws stickers over its children,
// lets a finger move them, runs corner icon events and saves the stickers as a PNG.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stickers are drawn after the child views in list order, so the last one is on top, and a touch
 * that lands on a sticker selects it and moves it to the end of the list. A touch within 1.5 icon
 * radii of a corner of the selected sticker goes to that icon's event instead, which calls back
 * into zoomCurrentSticker, flipCurrentSticker or removeCurrentSticker. Each drag or zoom restarts
 * from the matrix saved at the finger's down.
 */
public class StickerView extends FrameLayout {

    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);
    }

    private static final String TAG = "StickerView";

    private final List<Sticker> stickers = new ArrayList<Sticker>();
    private final List<BitmapStickerIcon> icons = new ArrayList<BitmapStickerIcon>();
    private final Matrix downMatrix = new Matrix();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private final int touchSlop;
    private OnStickerOperationListener listener;
    private Sticker current;
    private BitmapStickerIcon activeIcon;
    private boolean locked;
    private boolean constrained;
    private boolean moved;
    private float downX;
    private float downY;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2f);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Sticker sticker = findSticker(e.getX(), e.getY());
                if (sticker != null && listener != null) {
                    listener.onStickerDoubleTapped(sticker);
                }
                return sticker != null;
            }
        });
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    /** Adds the sticker centred in the view (shrunk to fit if it is larger) and selects it. */
    public void addSticker(Sticker sticker) {
        centre(sticker);
        stickers.add(sticker);
        current = sticker;
        invalidate();
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
    }

    public void removeAllStickers() {
        stickers.clear();
        current = null;
        activeIcon = null;
        invalidate();
    }

    /**
     * Writes the stickers of {@code view} (no icons, transparent elsewhere) as a PNG that is
     * {@code width} pixels wide and has the view's aspect ratio; width <= 0 means the view's width.
     */
    public void save(File file, StickerView view, float width) {
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        int outWidth = Math.max(1, Math.round(width > 0 ? width : viewWidth));
        float scale = viewWidth > 0 ? outWidth / (float) viewWidth : 1f;
        int outHeight = Math.max(1, Math.round(viewHeight * scale));
        Bitmap bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        for (Sticker sticker : view.stickers) {
            sticker.draw(canvas);
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "save: " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "save: " + e);
                }
            }
            bitmap.recycle();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stickers added before the view took its final size are fitted again to the new size.
        for (Sticker sticker : stickers) {
            centre(sticker);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (current != null && !locked) {
            RectF bounds = current.getBounds();
            canvas.drawRect(bounds, borderPaint);
            for (BitmapStickerIcon icon : icons) {
                icon.draw(canvas, iconX(icon, bounds), iconY(icon, bounds));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                downX = x;
                downY = y;
                activeIcon = current != null ? findIcon(x, y) : null;
                if (activeIcon != null) {
                    downMatrix.set(current.getMatrix());
                    if (activeIcon.getIconEvent() != null) {
                        activeIcon.getIconEvent().onActionDown(this, event);
                    }
                    return true;
                }
                current = findSticker(x, y);
                invalidate();
                if (current == null) {
                    // Nothing hit: let the touch reach the views below.
                    return false;
                }
                stickers.remove(current);
                stickers.add(current);
                downMatrix.set(current.getMatrix());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.hypot(x - downX, y - downY) > touchSlop) {
                    moved = true;
                }
                if (activeIcon != null) {
                    if (activeIcon.getIconEvent() != null) {
                        activeIcon.getIconEvent().onActionMove(this, event);
                    }
                } else if (current != null && moved) {
                    drag(x - downX, y - downY);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (activeIcon != null) {
                    BitmapStickerIcon icon = activeIcon;
                    activeIcon = null;
                    if (icon.getIconEvent() != null) {
                        icon.getIconEvent().onActionUp(this, event);
                    }
                } else if (current != null && moved) {
                    drag(x - downX, y - downY);
                    if (listener != null) {
                        listener.onStickerDragFinished(current);
                    }
                } else if (current != null && listener != null) {
                    listener.onStickerClicked(current);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                activeIcon = null;
                return true;
            // A second finger lands here and is ignored, so this stub has no two-finger pinch zoom
            // or rotation, unlike the library's StickerView, which zooms and rotates the current
            // sticker with two fingers.
            default:
                return true;
        }
    }

    /** Scales the current sticker about its centre by how far the finger is from that centre. */
    void zoomCurrentSticker(float x, float y) {
        // This only scales the sticker, unlike the library's zoom icon, which also rotates the
        // sticker to follow the finger around its centre.
        if (current == null) {
            return;
        }
        RectF start = new RectF(0, 0, current.getWidth(), current.getHeight());
        downMatrix.mapRect(start);
        float cx = start.centerX();
        float cy = start.centerY();
        double startDistance = Math.hypot(downX - cx, downY - cy);
        if (startDistance < 1) {
            return;
        }
        float factor = (float) Math.max(0.1, Math.hypot(x - cx, y - cy) / startDistance);
        Matrix matrix = current.getMatrix();
        matrix.set(downMatrix);
        matrix.postScale(factor, factor, cx, cy);
        invalidate();
    }

    void zoomFinished() {
        if (current != null && listener != null) {
            listener.onStickerZoomFinished(current);
        }
    }

    void flipCurrentSticker() {
        if (current == null) {
            return;
        }
        current.flipHorizontally();
        invalidate();
        if (listener != null) {
            listener.onStickerFlipped(current);
        }
    }

    void removeCurrentSticker() {
        if (current == null) {
            return;
        }
        Sticker removed = current;
        stickers.remove(removed);
        current = null;
        invalidate();
        if (listener != null) {
            listener.onStickerDeleted(removed);
        }
    }

    private void drag(float dx, float dy) {
        Matrix matrix = current.getMatrix();
        matrix.set(downMatrix);
        matrix.postTranslate(dx, dy);
        if (constrained && getWidth() > 0 && getHeight() > 0) {
            // Keeps the sticker's centre inside the view.
            RectF bounds = current.getBounds();
            float cx = Math.max(0, Math.min(getWidth(), bounds.centerX()));
            float cy = Math.max(0, Math.min(getHeight(), bounds.centerY()));
            matrix.postTranslate(cx - bounds.centerX(), cy - bounds.centerY());
        }
        invalidate();
    }

    private void centre(Sticker sticker) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        Matrix matrix = sticker.getMatrix();
        matrix.reset();
        if (viewWidth <= 0 || viewHeight <= 0 || sticker.getWidth() <= 0 || sticker.getHeight() <= 0) {
            return;
        }
        float scale = Math.min(1f, Math.min(viewWidth * 0.9f / sticker.getWidth(),
                viewHeight * 0.9f / sticker.getHeight()));
        matrix.postScale(scale, scale);
        matrix.postTranslate((viewWidth - sticker.getWidth() * scale) / 2f,
                (viewHeight - sticker.getHeight() * scale) / 2f);
    }

    private Sticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    private BitmapStickerIcon findIcon(float x, float y) {
        RectF bounds = current.getBounds();
        for (BitmapStickerIcon icon : icons) {
            double distance = Math.hypot(x - iconX(icon, bounds), y - iconY(icon, bounds));
            if (distance <= icon.getRadius() * 1.5f) {
                return icon;
            }
        }
        return null;
    }

    private static float iconX(BitmapStickerIcon icon, RectF bounds) {
        int gravity = icon.getGravity();
        return gravity == 1 || gravity == 3 ? bounds.right : bounds.left;
    }

    private static float iconY(BitmapStickerIcon icon, RectF bounds) {
        int gravity = icon.getGravity();
        return gravity == 2 || gravity == 3 ? bounds.bottom : bounds.top;
    }
}
