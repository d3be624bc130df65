/*
 * Turns a two-thumb RangeSeekBarView into a trim range in milliseconds over a VideoView, keeping
 * the start and end texts in step with it. Whenever the bar reports a value, whether set from code
 * (onCreate) or dragged (onSeek), updatePosition converts the percentage against mDuration.
 * mDuration is known only once the player is prepared, and onPrepared then places both thumbs. An
 * optional maximum length pulls the opposite thumb along during a drag. Save, Cancel and Skip are
 * passed on to the OnTrimVideoListener, which may be null.
 */
package videoeditor.aspiration.com.videoeditor.videotrim.view;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.util.Locale;

import videoeditor.aspiration.com.videoeditor.R;
import videoeditor.aspiration.com.videoeditor.videotrim.interfaces.OnRangeSeekBarListener;
import videoeditor.aspiration.com.videoeditor.videotrim.interfaces.OnTrimVideoListener;

/**
 * Plays a video above a RangeSeekBarView that spans its length. The thumbs' percentages are turned
 * into milliseconds, so an untouched left thumb is exactly 0 and an untouched right thumb is the
 * full duration. Save reports the range through getPosition, Cancel and Skip through their own
 * callbacks.
 */
public class K4LVideoTrimmerNew extends FrameLayout {

    private VideoView mVideoView;
    private RangeSeekBarView mRangeSeekBarView;
    private TextView mTextTimeStart, mTextTimeEnd, mTextVideoInfo;
    private Button mBtSkip;
    private OnTrimVideoListener mOnTrimVideoListener;
    // All in ms. mDuration stays 0 until the video is prepared; mMaxDuration 0 means no cap.
    private int mDuration, mMaxDuration, mStartPosition, mEndPosition;
    /**
     * In bytes; it stays 0, and shows as "0 KB", when setVideoURI finds no file path.
     */
    private long mFileSize;

    public K4LVideoTrimmerNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public K4LVideoTrimmerNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_trimmer, this, true);

        mVideoView = findViewById(R.id.trim_video_view);
        mRangeSeekBarView = findViewById(R.id.trim_range_bar);
        mTextTimeStart = findViewById(R.id.trim_start_time);
        mTextTimeEnd = findViewById(R.id.trim_end_time);
        mTextVideoInfo = findViewById(R.id.trim_video_info);
        mBtSkip = findViewById(R.id.bt_trim_skip);

        mRangeSeekBarView.addOnRangeSeekBarListener(new OnRangeSeekBarListener() {
            @Override
            public void onCreate(RangeSeekBarView rangeSeekBarView, int index, float value) {
                // Values set from code, as in onPrepared and the cap below, come through here, so
                // positions and texts follow them too.
                updatePosition(index, value);
            }

            @Override
            public void onSeek(RangeSeekBarView rangeSeekBarView, int index, float value) {
                updatePosition(index, value);
                // A range longer than the cap drags the other thumb along.
                if (mMaxDuration > 0 && mEndPosition - mStartPosition > mMaxDuration) {
                    if (index == 0) {
                        // For example, with mDuration 60000 and a cap of 10000, a start dragged to
                        // 30000 while the end sits at 50000 spans 20000, so the right thumb moves
                        // to 40000 * 100 / 60000 = 66.67%. Its onCreate then sets mEndPosition
                        // back to 40000.
                        rangeSeekBarView.setThumbValue(1, (mStartPosition + mMaxDuration) * 100f / mDuration);
                    } else {
                        rangeSeekBarView.setThumbValue(0, (mEndPosition - mMaxDuration) * 100f / mDuration);
                    }
                }
                // Previews the frame under the thumb being dragged.
                mVideoView.seekTo(index == 0 ? mStartPosition : mEndPosition);
            }

            @Override
            public void onSeekStart(RangeSeekBarView rangeSeekBarView, int index, float value) {
                // Paused during the drag so playback does not fight the seeks.
                mVideoView.pause();
            }

            @Override
            public void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value) {
                // After a drag the preview plays from the start of the range.
                mVideoView.seekTo(mStartPosition);
                mVideoView.start();
            }
        });

        findViewById(R.id.bt_trim_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTrimVideoListener != null) {
                    mOnTrimVideoListener.cancelAction();
                }
            }
        });
        findViewById(R.id.bt_trim_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTrimVideoListener != null) {
                    // Only when a listener is set: onTrimStarted comes first, then the current
                    // range in ms.
                    mOnTrimVideoListener.onTrimStarted();
                    mOnTrimVideoListener.getPosition(mStartPosition, mEndPosition, false);
                }
            }
        });
        mBtSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTrimVideoListener != null) {
                    mOnTrimVideoListener.skipAction();
                }
            }
        });

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Assigned before the thumbs are set, because their onCreate callbacks convert
                // against mDuration; before this, every position would be 0.
                mDuration = mp.getDuration();
                mRangeSeekBarView.setThumbValue(0, 0);
                // The right thumb starts at the cap when the video is longer: a 120000 ms video
                // with a 30000 ms cap starts at 25%, otherwise at 100%.
                mRangeSeekBarView.setThumbValue(1, mMaxDuration > 0 && mDuration > mMaxDuration
                        ? mMaxDuration * 100f / mDuration : 100);
                // Sizes from 1 MiB up show one decimal in MB, so 1572864 bytes gives "1.5 MB";
                // smaller sizes are whole KB, so 512000 gives "500 KB".
                mTextVideoInfo.setText(stringForTime(mDuration) + ", " + (mFileSize >= 1024 * 1024
                        ? String.format(Locale.US, "%.1f MB", mFileSize / (1024f * 1024f))
                        : (mFileSize / 1024) + " KB"));
                mVideoView.start();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mOnTrimVideoListener != null) {
                    mOnTrimVideoListener.onError("Can't play this video (error " + what + ", " + extra + ")");
                }
                // Not consumed, so the VideoView still tells the user with its own dialog.
                return false;
            }
        });
    }

    /**
     * The size shown in the video information is the length of the media store's _data file.
     */
    public void setVideoURI(Uri videoURI, Context context) {
        // The size is looked up only here, so it must be set before the player is prepared for the
        // information text to show it.
        Cursor cursor = context.getContentResolver().query(videoURI, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        if (cursor != null) {
            // An empty cursor or a null path leaves mFileSize as it was.
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                mFileSize = new File(cursor.getString(0)).length();
            }
            cursor.close();
        }
        mVideoView.setVideoURI(videoURI);
        mVideoView.requestFocus();
    }

    public void setMaxDuration(int maxDuration) {
        // The initial right thumb uses the cap only if it is set before the video is prepared;
        // drags read the current value.
        mMaxDuration = maxDuration;
    }

    public void setOnTrimVideoListener(OnTrimVideoListener onTrimVideoListener) {
        mOnTrimVideoListener = onTrimVideoListener;
    }

    public void setVideoInformationVisibility(boolean visible) {
        mTextVideoInfo.setVisibility(visible ? VISIBLE : GONE);
    }

    public void hideskip(boolean hide) {
        // True hides the Skip button and frees its space (GONE).
        mBtSkip.setVisibility(hide ? GONE : VISIBLE);
    }

    /**
     * Turns a thumb's percentage into ms in double arithmetic, so 0 gives exactly 0 and 100 gives
     * exactly mDuration.
     */
    private void updatePosition(int index, float value) {
        // For example, 50% of a 61234 ms video rounds to 30617 ms.
        int position = (int) Math.round(value * (double) mDuration / 100);
        if (index == 0) {
            mStartPosition = position;
            mTextTimeStart.setText(stringForTime(position));
        } else {
            mEndPosition = position;
            mTextTimeEnd.setText(stringForTime(position));
        }
    }

    /**
     * For example 65000 gives "01:05" and 3725000 gives "1:02:05".
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int hours = totalSeconds / 3600;
        // The hour field appears only from one hour up, and minutes then wrap at 60.
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, (totalSeconds / 60) % 60, totalSeconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", (totalSeconds / 60) % 60, totalSeconds % 60);
    }
}
