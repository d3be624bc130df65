/*
 * Clicks each home-screen button and reads the intent it started from the shadow's queue. The
 * eleven tool buttons must each open MyVideoActivity with the matching "Edit_Type" extra. The rate
 * button must open a market link, the more-apps and ad buttons must send VIEW intents, and share
 * must open a chooser whose text ends with the store link.
 */
package videoeditor.aspiration.com.videoeditor;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import videoeditor.aspiration.com.videoeditor.Activity.MainActivity;
import videoeditor.aspiration.com.videoeditor.Activity.MyVideoActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void toolsOpenThePickerAndTheOtherButtonsSendTheirIntents() {
        Device.boot();
        // The ads stand-in answers no fill; the screen goes on.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // tools and types are parallel: types[i] is the Edit_Type expected from button tools[i],
        // so a new tool needs an entry in both arrays at the same index.
        int[] tools = {R.id.trim_video, R.id.reverse_video, R.id.fast_motion, R.id.slow_motion, R.id.filter, R.id.crop,
                R.id.add_text, R.id.image_extractor, R.id.gif_maker, R.id.music_extractor, R.id.add_music};
        String[] types = {"Trim_Video", "Reverse_Video", "Fast_Video", "Slow_Video", "Filter_Video", "Crop_Video",
                "Add_Text_Video", "Image_Extract", "Create_Gif", "Extract_Music", "Add_Music"};
        for (int i = 0; i < tools.length; i++) {
            home.findViewById(tools[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each loop pass sees only
            // the intent its own click started.
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(MyVideoActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(types[i], intent.getStringExtra("Edit_Type"));
        }

        home.findViewById(R.id.rate_app).performClick();
        assertEquals("market://details?id=" + home.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
        home.findViewById(R.id.more_app).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
        home.findViewById(R.id.display_ad).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());

        home.findViewById(R.id.share_app).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent under EXTRA_INTENT, and its EXTRA_TEXT holds
        // the message.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // (?s) lets the dot match newlines, so any multi-line text passes as long as it ends with
        // whitespace and then the store link for this package.
        assertTrue(text, text.matches("(?s).*\\shttps://play.google.com/store/apps/details\\?id=" + home.getPackageName()));
    }
}
