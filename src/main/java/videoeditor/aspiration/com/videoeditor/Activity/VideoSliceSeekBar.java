package videoeditor.aspiration.com.videoeditor.Activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A range bar over 0..max with a left and a right thumb (left never past right) and an optional
 * playing marker. A finger drags the nearer thumb; the listener hears both values whenever a
 * thumb is dragged or set by setLeftProgress / setRightProgress.
 */
public class VideoSliceSeekBar extends View {

    /**
     * Hears the thumb values, in the bar's units (AddMusicActivity uses milliseconds).
     */
    public interface SeekBarChangeListener {
        void SeekBarValueChanged(int leftThumb, int rightThumb);
    }

    private static final int NO_THUMB = 0;
    private static final int LEFT_THUMB = 1;
    private static final int RIGHT_THUMB = 2;

    private static final int TRACK_COLOR = 0xFF9E9E9E;
    private static final int RANGE_COLOR = 0xFFFF4081;
    private static final int THUMB_COLOR = 0xFFFFFFFF;
    private static final int MARKER_COLOR = 0xFFFFEB3B;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float trackHeight;
    private final float markerWidth;

    private int maxValue = 100;
    private int leftProgress = 0;
    private int rightProgress = 100;
    private int playingProgress = 0;
    private boolean playingMarkerShown = false;
    private boolean sliceBlocked = false;
    private int draggedThumb = NO_THUMB;
    private SeekBarChangeListener listener;

    public VideoSliceSeekBar(Context context) {
        this(context, null);
    }

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        trackHeight = 4 * density;
        markerWidth = 2 * density;
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the end of the range; thumbs beyond it are pulled back to it.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = Math.max(0, maxValue);
        leftProgress = clamp(leftProgress);
        rightProgress = clamp(rightProgress);
        invalidate();
    }

    /**
     * Moves the left thumb (pushing the right one along if needed) and reports both values.
     */
    public void setLeftProgress(int progress) {
        leftProgress = clamp(progress);
        if (rightProgress < leftProgress) {
            rightProgress = leftProgress;
        }
        invalidate();
        notifyListener();
    }

    /**
     * Moves the right thumb (pushing the left one along if needed) and reports both values.
     */
    public void setRightProgress(int progress) {
        rightProgress = clamp(progress);
        if (leftProgress > rightProgress) {
            leftProgress = rightProgress;
        }
        invalidate();
        notifyListener();
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public int getRightProgress() {
        return rightProgress;
    }

    /**
     * Shows the playing marker at this value.
     */
    public void videoPlayingProgress(int progress) {
        playingProgress = progress;
        playingMarkerShown = true;
        invalidate();
    }

    /**
     * Hides the playing marker.
     */
    public void removeVideoStatusThumb() {
        playingMarkerShown = false;
        invalidate();
    }

    /**
     * While blocked, touches do not move the thumbs.
     */
    public void setSliceBlocked(boolean blocked) {
        sliceBlocked = blocked;
        if (blocked) {
            draggedThumb = NO_THUMB;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wantedHeight = (int) Math.ceil(2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float leftX = valueToX(leftProgress);
        float rightX = valueToX(rightProgress);

        paint.setColor(TRACK_COLOR);
        canvas.drawRect(valueToX(0), centerY - trackHeight / 2, valueToX(maxValue), centerY + trackHeight / 2, paint);

        paint.setColor(RANGE_COLOR);
        canvas.drawRect(leftX, centerY - trackHeight / 2, rightX, centerY + trackHeight / 2, paint);

        paint.setColor(THUMB_COLOR);
        canvas.drawCircle(leftX, centerY, thumbRadius, paint);
        canvas.drawCircle(rightX, centerY, thumbRadius, paint);

        if (playingMarkerShown) {
            float markerX = valueToX(clamp(playingProgress));
            paint.setColor(MARKER_COLOR);
            canvas.drawRect(markerX - markerWidth / 2, centerY - thumbRadius, markerX + markerWidth / 2,
                    centerY + thumbRadius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sliceBlocked || !isEnabled() || getWidth() == 0) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; on a tie (thumbs on one spot) the left one.
                draggedThumb = Math.abs(x - valueToX(leftProgress)) <= Math.abs(x - valueToX(rightProgress))
                        ? LEFT_THUMB : RIGHT_THUMB;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveDraggedThumb(xToValue(x));
                return true;
            case MotionEvent.ACTION_MOVE:
                moveDraggedThumb(xToValue(x));
                return true;
            case MotionEvent.ACTION_UP:
                moveDraggedThumb(xToValue(x));
                draggedThumb = NO_THUMB;
                return true;
            case MotionEvent.ACTION_CANCEL:
                draggedThumb = NO_THUMB;
                return true;
            default:
                return true;
        }
    }

    /**
     * Puts the dragged thumb at the value. A thumb dragged past the other one stops at it and the
     * drag carries on with the other thumb, so left never passes right.
     */
    private void moveDraggedThumb(int value) {
        if (draggedThumb == NO_THUMB) {
            return;
        }
        int oldLeft = leftProgress;
        int oldRight = rightProgress;
        if (draggedThumb == LEFT_THUMB && value > rightProgress) {
            leftProgress = rightProgress;
            draggedThumb = RIGHT_THUMB;
        } else if (draggedThumb == RIGHT_THUMB && value < leftProgress) {
            rightProgress = leftProgress;
            draggedThumb = LEFT_THUMB;
        }
        if (draggedThumb == LEFT_THUMB) {
            leftProgress = value;
        } else {
            rightProgress = value;
        }
        if (leftProgress != oldLeft || rightProgress != oldRight) {
            invalidate();
            notifyListener();
        }
    }

    private void notifyListener() {
        if (listener != null) {
            listener.SeekBarValueChanged(leftProgress, rightProgress);
        }
    }

    private int clamp(int value) {
        return Math.max(0, Math.min(value, maxValue));
    }

    /**
     * The track runs between the thumb centres at either end, inside the padding.
     */
    private float valueToX(int value) {
        float start = getPaddingLeft() + thumbRadius;
        float end = getWidth() - getPaddingRight() - thumbRadius;
        return maxValue == 0 ? start : start + (end - start) * value / maxValue;
    }

    private int xToValue(float x) {
        float start = getPaddingLeft() + thumbRadius;
        float end = getWidth() - getPaddingRight() - thumbRadius;
        if (end <= start) {
            return 0;
        }
        return clamp(Math.round((x - start) / (end - start) * maxValue));
    }
}
