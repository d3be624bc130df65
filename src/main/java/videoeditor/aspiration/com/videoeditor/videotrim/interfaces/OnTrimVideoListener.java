/*
 * Callback for a trimming flow: result Uri, cancel, skip, error, start, and position reports.
 */
package videoeditor.aspiration.com.videoeditor.videotrim.interfaces;

import android.net.Uri;

public interface OnTrimVideoListener {

    void getResult(Uri uri);

    void cancelAction();

    void skipAction();

    /**
     * Gets float position values plus a flag marking skip actions.
     */
    void getPosition(float i, float totalAmount, boolean isSkipAction);

    void onError(String message);

    void onTrimStarted();
}
