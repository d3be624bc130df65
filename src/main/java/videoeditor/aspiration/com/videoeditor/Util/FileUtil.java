package videoeditor.aspiration.com.videoeditor.Util;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File helpers for the app's own external files folder.
 */
public class FileUtil {

    /**
     * @return a new, not yet written .png file with a timestamped name in this folder of the
     * app's external files dir (created when missing), or null when that folder is unavailable.
     */
    public static File getNewFile(Context context, String folder) {
        File dir = context.getExternalFilesDir(folder);
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            return null;
        }
        String stamp = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File file = new File(dir, stamp + ".png");
        // Two calls within the same millisecond would get the same name, so a counter is added.
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, stamp + "_" + i + ".png");
        }
        return file;
    }
}
