/*
 * Drives each tool screen of the editor under Robolectric, from Home's button to the screen it
 * starts next, then checks that intent's extras and probes the file it names. Video and audio
 * tools must land on the share screen with the GIF flag off. The frame extractor lands on the
 * image share screen instead, and its list, per-item delete and share button are checked as well.
 */
package videoeditor.aspiration.com.videoeditor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import videoeditor.aspiration.com.videoeditor.Activity.ShareActivity;
import videoeditor.aspiration.com.videoeditor.Activity.ShareImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static videoeditor.aspiration.com.videoeditor.Device.*;

@RunWith(RobolectricTestRunner.class)
public class ToolScreensTest {
    File video;

    @Before
    public void setUp() {
        boot();
        // JUnit runs this before every test, so each test gets a new clip; the expectations below
        // assume it is 320 by 240 and 4 seconds long, e.g. 2 s after fast motion and 8 s after
        // slow motion.
        video = video("clip", 320, 240, 4);
    }

    /** Home's button through the trimmer's Save, then the tool screen's clicks: the intent it starts. */
    private Intent run(int homeButton, int... clicks) {
        Activity screen = tool(homeButton, video);
        // Clicks run in the given order, so a choice such as a ratio has to come before Apply.
        for (int id : clicks) {
            screen.findViewById(id).performClick();
        }
        return next(screen);
    }

    /** The share screen's intent for a video or audio result, not a GIF. */
    private static Intent share(Intent intent) {
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        // The default is true, so an intent with no Create_Gif extra fails here just like one set
        // to true.
        assertFalse(intent.getBooleanExtra("Create_Gif", true));
        return intent;
    }

    @Test
    public void fastMotionHalvesTheLength() {
        assertEquals(2.0, seconds(share(run(R.id.fast_motion, R.id.bt_apply)).getStringExtra("Video_Path")), 0.3);
    }

    @Test
    public void slowMotionDoublesTheLength() {
        assertEquals(8.0, seconds(share(run(R.id.slow_motion, R.id.bt_apply)).getStringExtra("Video_Path")), 0.3);
    }

    @Test
    public void cropToNineBySixteen() {
        String out = share(run(R.id.crop, R.id.ratio_9_16, R.id.bt_apply)).getStringExtra("Video_Path");
        // 240 × 9 / 16 = 135, and the expected width is the even number 134 just below it, with
        // the height kept at 240.
        assertEquals("134\n240", probe(out, "stream=width,height"));
    }

    @Test
    public void musicExtractorWritesOnlyTheSound() {
        Intent intent = share(run(R.id.music_extractor, R.id.bt_apply));
        // The default is false, so a missing Extract_Music extra fails this check.
        assertTrue(intent.getBooleanExtra("Extract_Music", false));
        String out = intent.getStringExtra("Audio_Path");
        assertEquals("audio", probe(out, "stream=codec_type"));
        // The extracted audio must keep the full 4 s of the clip, within 0.3 s.
        assertEquals(4.0, seconds(out), 0.3);
    }

    @Test
    public void extractedFramesAreListedDeletedAndShared() {
        Intent intent = run(R.id.image_extractor, R.id.bt_extract_image);
        assertEquals(ShareImage.class.getName(), intent.getComponent().getClassName());
        File folder = new File(intent.getStringExtra("Video_Path")).getParentFile();
        // Only four-digit, zero-padded clip_NNNN.jpg names count, so any other file in the output
        // folder is ignored.
        List<File> frames = new ArrayList<>(Arrays.asList(folder.listFiles((d, n) -> n.matches("clip_\\d{4}\\.jpg"))));
        // Natural File order compares paths as text; this matches frame order only because of the
        // zero padding, e.g. clip_0002 sorts before clip_0010.
        frames.sort(null);
        // At least 30 frames are expected from the 4 s clip, and numbering is expected to start at
        // 0001 rather than 0000.
        assertTrue(frames.size() >= 30);
        assertEquals("clip_0001.jpg", frames.get(0).getName());

        Activity screen = open(intent);
        RecyclerView recycler = screen.findViewById(R.id.image_recycler);
        // Runs the pending main-thread work before the adapter count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(frames.size(), recycler.getAdapter().getItemCount());

        recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.close).performClick();
        // The test's own list drops the first file too, so the later count and the shared list are
        // checked against the remaining frames.
        File deleted = frames.remove(0);
        assertFalse(deleted.exists());
        assertEquals(frames.size(), recycler.getAdapter().getItemCount());

        screen.findViewById(R.id.bt_share).performClick();
        // The started activity only wraps the real send intent, which is read from its
        // EXTRA_INTENT.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<Uri> expected = new ArrayList<>();
        // File uris are built in sorted order, so the share must list the remaining frames in that
        // same order.
        frames.forEach(f -> expected.add(Uri.fromFile(f)));
        assertEquals(expected, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }
}
