package videoeditor.aspiration.com.videoeditor;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

import videoeditor.aspiration.com.videoeditor.Activity.MainActivity;
import videoeditor.aspiration.com.videoeditor.Activity.VideoTrimmerActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the job tests, and no more: the media store stand-in, the facts a
 * device's media framework reports about a file (read with ffprobe), the picker's answer, and the
 * main looper idled while ffmpeg runs. It drives home, picker and trimmer as a user does.
 */
public class Device {

    public static void boot() {
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        // A player used before it has a source goes to its error state, as a device's does.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
    }

    /** A clip of testsrc with a sine tone, made by ffmpeg, registered in the gallery. */
    public static File video(String name, int width, int height, int seconds) {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name + ".mp4");
        file.getParentFile().mkdirs();
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=" + width + "x" + height + ":rate=10:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=duration=" + seconds, "-c:v", "mpeg4", "-c:a", "aac", "-shortest", file.getPath());
        return file;
    }

    public static Uri gallery(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getPath());
        return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static String path(Uri uri) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /** ffprobe's values for the entries, e.g. "stream=width,height", one a line. */
    public static String probe(String path, String entries) {
        return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "default=nw=1:nk=1", path).trim();
    }

    public static double seconds(String path) {
        return Double.parseDouble(probe(path, "format=duration"));
    }

    /** What the media framework would report about the file: length, and size for a video. */
    public static void facts(String path) {
        if (path == null || !new File(path).isFile()) {
            return;
        }
        int ms = (int) (seconds(path) * 1000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
        String[] size = probe(path, "stream=width,height").split("\\s+");
        if (size.length == 2) {
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, size[0]);
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, size[1]);
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        }
    }

    /** Opens the screen an intent names, with the facts of the media it carries. */
    public static <T extends Activity> T open(Intent intent) {
        facts(intent.getStringExtra("Video_Path"));
        facts(intent.getStringExtra("Audio_Path"));
        if (intent.getData() != null) {
            facts(path(intent.getData()));
        }
        try {
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper, while ffmpeg runs, until the screen starts another; returns its intent. */
    public static Intent next(Activity screen) {
        long end = System.currentTimeMillis() + 120_000;
        while (shadowOf(screen).peekNextStartedActivity() == null) {
            idle(end);
        }
        return shadowOf(screen).getNextStartedActivity();
    }

    public static void idle(long until) {
        if (System.currentTimeMillis() > until) {
            throw new AssertionError("timed out");
        }
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The VideoView's player is prepared, as the device's would be, with the file's size. */
    public static MediaPlayer prepared(VideoView view, String path) {
        facts(path);
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        String[] size = probe(path, "stream=width,height").split("\\s+");
        if (size.length == 2) {
            ReflectionHelpers.setField(shadowOf(player), "videoWidth", Integer.parseInt(size[0]));
            ReflectionHelpers.setField(shadowOf(player), "videoHeight", Integer.parseInt(size[1]));
        }
        shadowOf(view).getOnPreparedListener().onPrepared(player);
        return player;
    }

    /** Home's button, then the picker answered with the video: the trimmer, its video prepared. */
    public static VideoTrimmerActivity trimmer(int homeButton, File video) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(homeButton).performClick();
        Activity picker = open(shadowOf(home).getNextStartedActivity());
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(gallery(video)));
        Intent toTrimmer = shadowOf(picker).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        VideoTrimmerActivity trimmer = open(toTrimmer);
        prepared((VideoView) trimmer.findViewById(R.id.trim_video_view), path(toTrimmer.getData()));
        return trimmer;
    }

    /** A finger drags the left thumb of a slider from its start to this fraction of its width. */
    public static void dragLeftThumb(View bar, float fraction) {
        drag(bar, 0, fraction);
    }

    /** A finger drags a slider from one fraction of its width to another. */
    public static void drag(View bar, float from, float to) {
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() * from, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, bar.getWidth() * to, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, bar.getWidth() * to, 10, 0));
    }

    /** The trimmer's Save with the range untouched: the screen it opens. */
    public static Activity tool(int homeButton, File video) {
        VideoTrimmerActivity trimmer = trimmer(homeButton, video);
        trimmer.findViewById(R.id.bt_trim_save).performClick();
        return open(next(trimmer));
    }

    public static String run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            String out = new String(process.getInputStream().readAllBytes());
            if (process.waitFor() != 0) {
                throw new AssertionError(Arrays.toString(command) + ": " + out);
            }
            return out;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
