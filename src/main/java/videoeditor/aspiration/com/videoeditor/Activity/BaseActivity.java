package videoeditor.aspiration.com.videoeditor.Activity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import videoeditor.aspiration.com.videoeditor.Model.AudioInfo;

/**
 * Shared base of every screen: the app font, the app folders on external storage, file clean-up,
 * time formatting and the media store look-ups the tools need.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * @return the app font, read from assets/fonts/TitilliumWeb-Regular.ttf.
     */
    public Typeface setCustomFont() {
        return Typeface.createFromAsset(getAssets(), "fonts/TitilliumWeb-Regular.ttf");
    }

    /**
     * Gives the app font to every TextView (buttons and edit texts included) anywhere under the
     * group. A null group is ignored.
     */
    public void setMyFont(ViewGroup group) {
        if (group == null) {
            return;
        }
        Typeface typeface = setCustomFont();
        // Walks the tree with a work list rather than recursion, so the font is loaded once.
        ArrayList<ViewGroup> pending = new ArrayList<>();
        pending.add(group);
        while (!pending.isEmpty()) {
            ViewGroup current = pending.remove(pending.size() - 1);
            for (int i = 0; i < current.getChildCount(); i++) {
                View child = current.getChildAt(i);
                if (child instanceof TextView) {
                    ((TextView) child).setTypeface(typeface);
                } else if (child instanceof ViewGroup) {
                    pending.add((ViewGroup) child);
                }
            }
        }
    }

    /**
     * @return the path of the folder with this name at the root of external storage, created
     * when missing.
     */
    public static String makeAppFolder(String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), name);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /**
     * @return parent/name, created (with any missing parents) when missing.
     */
    public static String makeSubAppFolder(String parent, String name) {
        File folder = new File(parent, name);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /**
     * @return the media store's _data (file path) for the uri, or null when the uri has no such
     * row or cannot be queried.
     */
    protected String convertMediaUriToPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Deletes the file at this absolute path. Unlike Context.deleteFile, which only takes names
     * inside the app's private files folder, this takes any path. Null or a missing file does
     * nothing.
     *
     * @return true when a file was deleted.
     */
    @Override
    public boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /**
     * @return the content uri of the media store video row whose _data is this file's absolute
     * path. A row (_data, title, mime type video/mp4) is inserted when there is none.
     */
    public static Uri getVideoContentUri(Context context, File videoFile) {
        String filePath = videoFile.getAbsolutePath();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=?", new String[]{filePath}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, filePath);
        values.put(MediaStore.Video.Media.TITLE, videoFile.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        return resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Removes the media store video row whose _data is this file's absolute path, if any.
     */
    public static void deleteVideoContentUri(Context context, File videoFile) {
        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DATA + "=?", new String[]{videoFile.getAbsolutePath()});
    }

    /**
     * @return every audio row of the media store. A row without a title is named after its file;
     * rows without a file path are skipped.
     */
    public ArrayList<AudioInfo> getAllAudioFiles() {
        ArrayList<AudioInfo> audioList = new ArrayList<>();
        String[] projection = new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID};
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, null);
        if (cursor == null) {
            return audioList;
        }
        try {
            int dataIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            int titleIndex = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int albumIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
            int albumIdIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
            while (cursor.moveToNext()) {
                String path = dataIndex < 0 ? null : cursor.getString(dataIndex);
                if (path == null) {
                    continue;
                }
                String title = titleIndex < 0 ? null : cursor.getString(titleIndex);
                if (title == null) {
                    title = getFileName(path);
                }
                String album = albumIndex < 0 ? null : cursor.getString(albumIndex);
                long albumId = albumIdIndex < 0 ? 0 : cursor.getLong(albumIdIndex);
                audioList.add(new AudioInfo(path, title, album, albumId));
            }
        } finally {
            cursor.close();
        }
        return audioList;
    }

    /**
     * @return the last segment of the path, e.g. "song.mp3" for "/sdcard/Music/song.mp3".
     */
    public String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * @return the time as "MM:SS", e.g. 65000 ms gives "01:05".
     */
    public String getTotalTime(int timeInMs) {
        return getTimeForTrackFormat(timeInMs, true);
    }

    /**
     * @param twoDigitMinutes true pads the minutes to two digits ("01:05"), false does not
     *                        ("1:05"). AddMusicActivity prefixes "00:" to the padded form for
     *                        ffmpeg's -ss.
     * @return the time as minutes and seconds, e.g. 59999 ms gives "00:59" and 60000 "01:00".
     */
    public String getTimeForTrackFormat(int timeInMs, boolean twoDigitMinutes) {
        int minutes = timeInMs / 60000;
        int seconds = (timeInMs / 1000) % 60;
        return String.format(Locale.US, twoDigitMinutes ? "%02d:%02d" : "%d:%02d", minutes, seconds);
    }

    /**
     * @return the file names in this assets folder; empty when it is missing or unreadable.
     */
    public List<String> getAllFont(String folder) {
        try {
            String[] names = getAssets().list(folder);
            if (names != null) {
                return Arrays.asList(names);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Empties MovieMaker/TestImage, where ImageExtracterActivity writes its frames.
     */
    public void deleteFolder() {
        File[] files = new File(makeSubAppFolder(makeAppFolder("MovieMaker"), "TestImage")).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * Copies each track bundled under assets/music/ into MovieMaker/Music unless it is there
     * already, and registers each copied track with the media store so Add Music lists it.
     */
    public void copyAssert() {
        String musicFolder = makeSubAppFolder(makeAppFolder("MovieMaker"), "Music");
        String[] names;
        try {
            names = getAssets().list("music");
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (names == null) {
            return;
        }
        for (String name : names) {
            File target = new File(musicFolder, name);
            if (target.exists()) {
                continue;
            }
            try (InputStream in = getAssets().open("music/" + name);
                 OutputStream out = new FileOutputStream(target)) {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } catch (IOException e) {
                // A partial copy would be taken as done next time, so it is removed.
                e.printStackTrace();
                target.delete();
                continue;
            }
            ShareActivity.addAudioToPlayer(target.getAbsolutePath(), "audio/mp3", name, this);
        }
    }
}
