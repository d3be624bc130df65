package videoeditor.aspiration.com.videoeditor.Util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small wrapper over the app's shared preferences. Keys in use: "videoname" (the name of the
 * current video, used as a file-name prefix) and "startingTime" (ffmpeg -ss value of Add Music).
 */
public class Preferen {

    private final SharedPreferences preferences;

    public Preferen(Context context) {
        preferences = context.getSharedPreferences("videoeditor_preferences", Context.MODE_PRIVATE);
    }

    /**
     * @return the stored value, or "" when the key was never set.
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
