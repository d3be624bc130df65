/*
 * Listener for a RangeSeekBarView, notified on creation and at the start, during and end of a
 * seek. Each event passes the view, a thumb index and a value.
 */
package videoeditor.aspiration.com.videoeditor.videotrim.interfaces;

import videoeditor.aspiration.com.videoeditor.videotrim.view.RangeSeekBarView;

public interface OnRangeSeekBarListener {
    void onCreate(RangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeek(RangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeekStart(RangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value);
}
