/*
 * Checks the Add Music tool end to end. Before each test, setUp makes a 4 s, 320x240 clip with
 * ffmpeg. Each test reaches the tool through Device.tool, which opens home, answers the picker
 * with the clip and saves the trimmer untouched. The first test picks the first listed track,
 * moves the slider's left thumb and saves, then probes the output with ffprobe. The second saves
 * with no pick and expects the input path to reach the share screen as it was.
 */
package videoeditor.aspiration.com.videoeditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import videoeditor.aspiration.com.videoeditor.Activity.ShareActivity;
import videoeditor.aspiration.com.videoeditor.Util.Preferen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static videoeditor.aspiration.com.videoeditor.Device.*;

@RunWith(RobolectricTestRunner.class)
public class AddMusicTest {
    File video;

    @Before
    public void setUp() {
        // boot creates the media provider before any screen opens, so the picker and the tool can
        // query the media store.
        boot();
        video = video("clip", 320, 240, 4);
    }

    @Test
    public void thePickedTrackFromTheLeftThumbGoesUnderTheVideo() {
        Activity screen = tool(R.id.add_music, video);
        // The bundled track that the Add Music button copied into the media store.
        facts(new File(Environment.getExternalStorageDirectory(), "MovieMaker/Music/tone.mp3").getPath());
        RecyclerView tracks = screen.findViewById(R.id.audio_recyclerview);
        // Runs the main looper's pending work so that the list's first item can be found and
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        tracks.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The screen stores the start it derives from the thumb in Preferen under "startingTime",
        // shaped "00:00:ss" as the next assertion demands.
        dragLeftThumb(screen.findViewById(R.id.seek_bar), 0.4f);
        String start = new Preferen(screen).getString("startingTime");
        // Reads the digits after the last colon; for example "00:00:01" gives 1, which must be
        // above zero for the thumb move to count.
        int startSeconds = Integer.parseInt(start.substring(start.lastIndexOf(':') + 1));
        assertTrue(start, start.startsWith("00:00:") && startSeconds > 0);

        screen.findViewById(R.id.btn_play_pause).performClick();
        screen.findViewById(R.id.btn_save).performClick();
        // next idles the main looper for up to 120 s while ffmpeg runs, until the screen starts
        // another activity.
        Intent share = next(screen);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        String out = share.getStringExtra("Video_Path");
        // ffprobe prints one codec type per stream per line, so this demands exactly a video
        // stream followed by an audio stream.
        assertEquals("video\naudio", probe(out, "stream=codec_type"));
        // The 5 s tone from the left thumb on is shorter than the video: -shortest ends it there.
        assertEquals(5.0 - startSeconds, seconds(out), 0.4);
    }

    @Test
    public void saveBeforeAnyPickHandsTheVideoOnUnchanged() {
        Activity screen = tool(R.id.add_music, video);
        String input = screen.getIntent().getStringExtra("Video_Path");
        screen.findViewById(R.id.btn_save).performClick();
        Intent share = next(screen);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // Equal paths show that Save with no track passes the received file on without making a
        // new one.
        assertEquals(input, share.getStringExtra("Video_Path"));
    }
}
