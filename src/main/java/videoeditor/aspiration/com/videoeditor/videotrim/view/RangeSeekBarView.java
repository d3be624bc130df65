package videoeditor.aspiration.com.videoeditor.videotrim.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import videoeditor.aspiration.com.videoeditor.videotrim.interfaces.OnRangeSeekBarListener;

/**
 * A track with two thumbs, index 0 on the left and 1 on the right, whose values run from 0 to 100
 * (percent of the video). A finger drags the nearer thumb, and the left thumb never passes the
 * right one. A value set from code reaches the listeners through onCreate, a drag through
 * onSeekStart, onSeek and onSeekStop.
 */
public class RangeSeekBarView extends View {

    private final float[] mThumbValues = {0, 100};
    private final List<OnRangeSeekBarListener> mListeners = new ArrayList<>();
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mThumbRadius;
    // The thumb being dragged, or -1 between drags.
    private int mCurrentThumb = -1;

    public RangeSeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mThumbRadius = 10 * density;
        mTrackPaint.setColor(Color.GRAY);
        mTrackPaint.setStrokeWidth(4 * density);
        mRangePaint.setColor(Color.parseColor("#FF4081"));
        mRangePaint.setStrokeWidth(4 * density);
        mThumbPaint.setColor(Color.WHITE);
    }

    public void addOnRangeSeekBarListener(OnRangeSeekBarListener listener) {
        mListeners.add(listener);
    }

    /**
     * The value is kept within 0 to 100.
     */
    public void setThumbValue(int index, float value) {
        mThumbValues[index] = Math.max(0, Math.min(100, value));
        invalidate();
        for (OnRangeSeekBarListener listener : mListeners) {
            listener.onCreate(this, index, mThumbValues[index]);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        canvas.drawLine(valueToX(0), centerY, valueToX(100), centerY, mTrackPaint);
        canvas.drawLine(valueToX(mThumbValues[0]), centerY, valueToX(mThumbValues[1]), centerY, mRangePaint);
        canvas.drawCircle(valueToX(mThumbValues[0]), centerY, mThumbRadius, mThumbPaint);
        canvas.drawCircle(valueToX(mThumbValues[1]), centerY, mThumbRadius, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float leftDistance = Math.abs(x - valueToX(mThumbValues[0]));
                float rightDistance = Math.abs(x - valueToX(mThumbValues[1]));
                // Where the thumbs meet, the side of the touch decides, so they can always be
                // pulled apart.
                mCurrentThumb = leftDistance < rightDistance
                        || (leftDistance == rightDistance && x < valueToX(mThumbValues[0])) ? 0 : 1;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                for (OnRangeSeekBarListener listener : mListeners) {
                    listener.onSeekStart(this, mCurrentThumb, mThumbValues[mCurrentThumb]);
                }
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mCurrentThumb != -1) {
                    moveThumb(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mCurrentThumb != -1) {
                    for (OnRangeSeekBarListener listener : mListeners) {
                        listener.onSeekStop(this, mCurrentThumb, mThumbValues[mCurrentThumb]);
                    }
                    mCurrentThumb = -1;
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Puts the dragged thumb under the finger, held between the track's ends and the other thumb.
     */
    private void moveThumb(float x) {
        float trackWidth = valueToX(100) - valueToX(0);
        if (trackWidth <= 0) {
            return;
        }
        float value = (x - valueToX(0)) * 100 / trackWidth;
        if (mCurrentThumb == 0) {
            value = Math.max(0, Math.min(value, mThumbValues[1]));
        } else {
            value = Math.min(100, Math.max(value, mThumbValues[0]));
        }
        mThumbValues[mCurrentThumb] = value;
        invalidate();
        for (OnRangeSeekBarListener listener : mListeners) {
            listener.onSeek(this, mCurrentThumb, value);
        }
    }

    /**
     * The track runs between the paddings, inset by a thumb's radius so whole thumbs fit.
     */
    private float valueToX(float value) {
        float trackWidth = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * mThumbRadius;
        return getPaddingLeft() + mThumbRadius + trackWidth * value / 100;
    }
}
