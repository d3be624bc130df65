/*
 * Callback for progress updates with time, maximum and scale.
 */
package videoeditor.aspiration.com.videoeditor.videotrim.interfaces;

public interface OnProgressVideoListener {
    void updateProgress(int time, int max, float scale);
}
