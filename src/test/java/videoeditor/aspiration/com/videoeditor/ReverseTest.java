/*
 * Runs the reverse tool from home through the trimmer on clips made with ffmpeg, and checks the
 * shared output with ffprobe. The reverse helper performs the whole path and returns the output
 * path. The two tests vary the clip's width and length, whether the left thumb moves, and whether
 * the sound box is ticked.
 */
package videoeditor.aspiration.com.videoeditor;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import videoeditor.aspiration.com.videoeditor.Activity.ShareActivity;
import videoeditor.aspiration.com.videoeditor.Activity.VideoTrimmerActivity;

import static org.junit.Assert.assertEquals;
import static videoeditor.aspiration.com.videoeditor.Device.*;

@RunWith(RobolectricTestRunner.class)
public class ReverseTest {

    @Before
    public void setUp() {
        boot();
    }

    /** A later start has the trimmer re-encode the range at width 480 first. */
    private static String reverse(int width, int seconds, boolean laterStart, boolean withSound) {
        VideoTrimmerActivity trimmer = trimmer(R.id.reverse_video, video("clip", width, 240, seconds));
        if (laterStart) {
            // Moving the left thumb to half the bar starts the range midway, so a 4 s clip leaves
            // about 2 s to reverse.
            dragLeftThumb(trimmer.findViewById(R.id.trim_range_bar), 0.5f);
        }
        trimmer.findViewById(R.id.bt_trim_save).performClick();
        Activity screen = open(next(trimmer));
        // Gives the reverse screen's VideoView a prepared player sized from the file, as a device
        // would before the user taps reverse.
        prepared((VideoView) screen.findViewById(R.id.video_view), screen.getIntent().getStringExtra("Video_Path"));
        ((CheckBox) screen.findViewById(R.id.rev_audio_video)).setChecked(withSound);
        screen.findViewById(R.id.video_reverse).performClick();
        Intent share = next(screen);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        return share.getStringExtra("Video_Path");
    }

    @Test
    public void pictureOnlyOfATrimmedRangeWhenTheBoxIsNotTicked() {
        // A 320-wide, 4 s clip with a later start: the re-encode widens it to 480, and half the
        // length remains, 2.0 s within 0.3.
        String out = reverse(320, 4, true, false);
        assertEquals("video", probe(out, "stream=codec_type"));
        assertEquals("480", probe(out, "stream=width"));
        assertEquals(2.0, seconds(out), 0.3);
    }

    @Test
    public void aLongWideVideoIsScaledThenReversedWithItsSound() {
        // A 720-wide, 26 s clip with the range untouched must come out 480 wide with its full 26 s
        // and both streams.
        String out = reverse(720, 26, false, true);
        assertEquals("video\naudio", probe(out, "stream=codec_type"));
        // Only the first line of ffprobe's width output is compared.
        assertEquals("480", probe(out, "stream=width").trim().split("\\s+")[0]);
        assertEquals(26.0, seconds(out), 0.5);
    }
}
