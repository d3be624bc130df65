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

import static org.junit.Assert.assertEquals;
import static videoeditor.aspiration.com.videoeditor.Device.*;

@RunWith(RobolectricTestRunner.class)
public class ReverseTest {

    @Before
    public void setUp() {
        boot();
    }

    private static String reverse(int width, int seconds, boolean withSound) {
        Activity screen = tool(R.id.reverse_video, video("clip", width, 240, seconds));
        prepared((VideoView) screen.findViewById(R.id.video_view), screen.getIntent().getStringExtra("Video_Path"));
        ((CheckBox) screen.findViewById(R.id.rev_audio_video)).setChecked(withSound);
        screen.findViewById(R.id.video_reverse).performClick();
        Intent share = next(screen);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        return share.getStringExtra("Video_Path");
    }

    @Test
    public void pictureOnlyWhenTheBoxIsNotTicked() {
        String out = reverse(320, 3, false);
        assertEquals("video", probe(out, "stream=codec_type"));
        assertEquals("320", probe(out, "stream=width"));
        assertEquals(3.0, seconds(out), 0.3);
    }

    @Test
    public void aLongWideVideoIsScaledThenReversedWithItsSound() {
        String out = reverse(720, 26, true);
        assertEquals("video\naudio", probe(out, "stream=codec_type"));
        assertEquals("480", probe(out, "stream=width").trim().split("\\s+")[0]);
        assertEquals(26.0, seconds(out), 0.5);
    }
}
