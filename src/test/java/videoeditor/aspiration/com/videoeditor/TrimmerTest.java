/*
 * Checks the trimmer screen opened from Home's Trim and GIF maker buttons, using a new clip that
 * the tests assume is 4 s long and 320 by 240. Moving a thumb of the range bar sets the part that
 * Save keeps, and Skip passes the whole clip on; both end on the share screen. A trimmed video is
 * expected to be re-encoded 480 wide. The GIF path first shows a quality dialog, and its medium
 * choice is expected to give a 480-wide GIF.
 */
package videoeditor.aspiration.com.videoeditor;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import videoeditor.aspiration.com.videoeditor.Activity.ShareActivity;
import videoeditor.aspiration.com.videoeditor.Activity.VideoTrimmerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static videoeditor.aspiration.com.videoeditor.Device.*;

@RunWith(RobolectricTestRunner.class)
public class TrimmerTest {
    File video;

    @Before
    public void setUp() {
        boot();
        video = video("clip", 320, 240, 4);
    }

    @Test
    public void trimReencodesTheRangeAt480() {
        VideoTrimmerActivity trimmer = trimmer(R.id.trim_video, video);
        // Halfway on the left thumb keeps the second half, 2 s of the 4 s clip.
        dragLeftThumb(trimmer.findViewById(R.id.trim_range_bar), 0.5f);
        trimmer.findViewById(R.id.bt_trim_save).performClick();
        Intent share = next(trimmer);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        String out = share.getStringExtra("Video_Path");
        // Only the first whitespace-separated value is compared, so any further values from the
        // probe don't affect the check.
        assertEquals("480", probe(out, "stream=width").split("\\s+")[0]);
        assertEquals(2.0, seconds(out), 0.3);
    }

    @Test
    public void aRangeFromTheStartEndsWhereTheRightThumbStands() {
        VideoTrimmerActivity trimmer = trimmer(R.id.trim_video, video);
        // Thumb index 1 is the right thumb; at halfway the kept range is 0 to 2 s.
        drag(trimmer.findViewById(R.id.trim_range_bar), 1, 0.5f);
        trimmer.findViewById(R.id.bt_trim_save).performClick();
        assertEquals(2.0, seconds(next(trimmer).getStringExtra("Video_Path")), 0.3);
    }

    @Test
    public void skipHandsOnTheWholeVideo() {
        VideoTrimmerActivity trimmer = trimmer(R.id.trim_video, video);
        trimmer.findViewById(R.id.bt_trim_skip).performClick();
        Intent share = next(trimmer);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(4.0, seconds(share.getStringExtra("Video_Path")), 0.3);
    }

    @Test
    public void gifOfALaterStartGoesThroughTheQualityDialog() {
        VideoTrimmerActivity trimmer = trimmer(R.id.gif_maker, video);
        // When the screen is opened for a GIF, Skip is expected to be hidden.
        assertEquals(View.GONE, trimmer.findViewById(R.id.bt_trim_skip).getVisibility());
        dragLeftThumb(trimmer.findViewById(R.id.trim_range_bar), 0.5f);
        trimmer.findViewById(R.id.bt_trim_save).performClick();
        // Deadline, sixty seconds from now, handed to idle while waiting for the dialog.
        long end = System.currentTimeMillis() + 60_000;
        // Loops until the latest dialog exists and shows the quality buttons; instanceof is false
        // for null, so having no dialog yet keeps the loop going.
        while (!(ShadowDialog.getLatestDialog() instanceof Dialog) || ShadowDialog.getLatestDialog().findViewById(R.id.bt_medium) == null) {
            idle(end);
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_medium).performClick();
        Intent share = next(trimmer);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getBooleanExtra("Create_Gif", false));
        // The medium quality choice is expected to give a GIF 480 pixels wide.
        assertEquals("480", probe(share.getStringExtra("Gif_Path"), "stream=width"));
    }
}
