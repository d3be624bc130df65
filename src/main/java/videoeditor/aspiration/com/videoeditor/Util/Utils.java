package videoeditor.aspiration.com.videoeditor.Util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import net.protyposis.android.mediaplayer.MediaSource;
import net.protyposis.android.mediaplayer.UriSource;

/**
 * Media helpers.
 */
public class Utils {

    /**
     * Receives the result of uriToMediaSourceAsync, always on the main thread.
     */
    public interface MediaSourceAsyncCallbackHandler {
        void onMediaSourceLoaded(MediaSource mediaSource);

        void onException(Exception e);
    }

    /**
     * Builds a UriSource for the uri on a background thread and reports it, or the exception that
     * stopped it, to the callback on the main thread.
     */
    public static void uriToMediaSourceAsync(final Context context, final Uri uri,
                                             final MediaSourceAsyncCallbackHandler callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final MediaSource mediaSource = new UriSource(context, uri);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onMediaSourceLoaded(mediaSource);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onException(e);
                        }
                    });
                }
            }
        }).start();
    }
}
