/*
 * Callback signalling that a video is prepared.
 */
package videoeditor.aspiration.com.videoeditor.videotrim.interfaces;

public interface OnK4LVideoListener {
    void onVideoPrepared();
}
