/*
 * Drives ShareActivity directly with intents that carry a video, a GIF or an audio file, and
 * checks its save, share and per-app buttons. saveTwice taps a save button, polls the media store
 * until a row under the given MovieMaker folder appears, taps again and demands exactly one row,
 * so a repeat save must add nothing. Files are made with ffmpeg under the external storage root.
 * Each app button is first checked with no app installed, where it opens the store page, and then
 * with WhatsApp registered, where it sends a SEND intent straight to it.
 */
package videoeditor.aspiration.com.videoeditor;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import videoeditor.aspiration.com.videoeditor.Activity.ShareActivity;
import videoeditor.aspiration.com.videoeditor.Util.Preferen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static videoeditor.aspiration.com.videoeditor.Device.*;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * External storage root, read again before each test in setUp.
     */
    File root;

    @Before
    public void setUp() {
        boot();
        root = Environment.getExternalStorageDirectory();
    }

    /**
     * extra names the key the path goes under; gif and audio set the "Create_Gif" and
     * "Extract_Music" flags. open registers the file's duration with the media shadows before
     * launching.
     */
    private static ShareActivity share(String extra, String path, boolean gif, boolean audio) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra(extra, path).putExtra("Create_Gif", gif).putExtra("Extract_Music", audio);
        return open(intent);
    }

    /** Taps a save button twice and waits for the copy: the store holds one row under the folder. */
    private static void saveTwice(ShareActivity screen, int button, Uri table, String folder) {
        screen.findViewById(button).performClick();
        // One 30 s deadline covers both waits; idle throws an AssertionError once it has passed.
        long end = System.currentTimeMillis() + 30_000;
        // The copy finishes off the test thread, so the store is polled between main-looper idles
        // until the first row appears.
        while (rows(table, folder) == 0) {
            idle(end);
        }
        screen.findViewById(button).performClick();
        // One more idle after the second tap gives a duplicate copy time to land before the count,
        // which must still be 1.
        idle(end);
        assertEquals(1, rows(table, folder));
    }

    private static int rows(Uri table, String folder) {
        // The pattern matches any path that has the folder as a directory segment; for example,
        // ".../MovieMaker/Video/a.mp4" matches "MovieMaker/Video".
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(table, null, "_data LIKE ?", new String[]{"%/" + folder + "/%"}, null)) {
            return c.getCount();
        }
    }

    private static Intent chooserTarget(ShareActivity screen) {
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Returns the wrapped intent so the caller can check its MIME type.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void videoIsSavedOnceSharedAndSentToEachAppOrItsStorePage() {
        ShareActivity screen = share("Video_Path", video("clip", 160, 120, 2).getPath(), false, false);
        saveTwice(screen, R.id.ic_save, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "MovieMaker/Video");
        // Clears the intents the saves may have started, so the next read sees only the share
        // button's intent.
        shadowOf(screen).clearNextStartedActivities();

        screen.findViewById(R.id.ic_share).performClick();
        assertEquals("video/*", chooserTarget(screen).getType());

        int[] buttons = {R.id.ic_whatsapp, R.id.ic_twitter, R.id.ic_facebook, R.id.ic_messanger, R.id.ic_insta};
        // apps[i] is the package expected for buttons[i]; with none installed, each click must
        // open that package's store page.
        String[] apps = {"com.whatsapp", "com.twitter.android", "com.facebook.katana", "com.facebook.orca", "com.instagram.android"};
        for (int i = 0; i < buttons.length; i++) {
            screen.findViewById(buttons[i]).performClick();
            assertEquals("market://details?id=" + apps[i], shadowOf(screen).getNextStartedActivity().getDataString());
        }

        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        // Registering an activity with a MAIN/LAUNCHER filter makes the package manager report
        // WhatsApp as installed, which switches its button from the store page to a direct send.
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(whatsapp, launcher);
        screen.findViewById(R.id.ic_whatsapp).performClick();
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("file", ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void gifPlaysMutedAndIsSavedToTheGallery() {
        File gif = new File(root, "clip.gif");
        // A 1 s, 160x120 GIF at 5 frames a second, written beside the clip.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=5:duration=1", gif.getPath());
        String clip = video("clip", 160, 120, 1).getPath();
        ShareActivity screen = open(new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("Video_Path", clip).putExtra("Gif_Path", gif.getPath()).putExtra("Create_Gif", true));
        MediaPlayer player = prepared((VideoView) screen.findViewById(R.id.share_videoplayer), clip);
        // A left volume of 0 on the prepared player shows that the GIF preview plays muted.
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        saveTwice(screen, R.id.ic_save, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "MovieMaker/Gif");
    }

    @Test
    public void audioPlaysPausesIsSavedUnderTheVideoNameAndShared() throws Exception {
        // The saved audio takes its file name from this preference, so the copy must be
        // holiday.mp3.
        new Preferen(RuntimeEnvironment.getApplication()).putString("videoname", "holiday");
        File mp3 = new File(root, "sound.mp3");
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=duration=2", mp3.getPath());
        ShareActivity screen = share("Audio_Path", mp3.getPath(), false, true);
        TextView state = screen.findViewById(R.id.play_stop);
        // The label shows the player's state: "isPlaying" on open, then "isPause" after one tap.
        assertEquals("isPlaying", state.getText().toString());
        screen.findViewById(R.id.music_play_pause).performClick();
        assertEquals("isPause", state.getText().toString());

        saveTwice(screen, R.id.save_audio, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "MovieMaker/Audio");
        // Equal byte lengths show that the saved file is a straight copy of the source mp3.
        assertTrue(new File(root, "MovieMaker/Audio/holiday.mp3").length() == mp3.length());
        shadowOf(screen).clearNextStartedActivities();
        screen.findViewById(R.id.ic_share_audio).performClick();
        assertEquals("audio/*", chooserTarget(screen).getType());

        // Back while the position is still polled: no update reaches the released player.
        Thread.sleep(600);
        screen.findViewById(R.id.back).performClick();
        // Runs any position updates still posted after back, so that one reaching the released
        // player would show up here.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
