/*
 * Tests the filter and add-text tools on a 3 s, 320x240 clip rendered with native graphics, so
 * layout sizes and bitmap pixels are real. screen() reaches a tool through Device.tool and
 * prepares its VideoView. The text tests change the sticker by double tap and by styling controls,
 * take snapshots with layer(), and require each change to alter the snapshot. The burn-in test
 * compares the output's first frame with the saved text layer pixel by pixel.
 */
package videoeditor.aspiration.com.videoeditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.*;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.xiaopo.flying.sticker.StickerView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.File;

import videoeditor.aspiration.com.videoeditor.Activity.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static videoeditor.aspiration.com.videoeditor.Device.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextAndFilterTest {
    File video;

    @Before
    public void setUp() {
        boot();
        video = video("clip", 320, 240, 3);
    }

    /** The tool screen from home, its video prepared, laid out. */
    private <T extends Activity> T screen(int homeButton, int videoView) {
        // The cast is unchecked; the caller's assignment picks T.
        T screen = (T) tool(homeButton, video);
        prepared((VideoView) screen.findViewById(videoView), screen.getIntent().getStringExtra("Video_Path"));
        // Lets the layout and the work posted by the prepared listener finish before the test
        // reads sizes.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static String size(String path) {
        return probe(path, "stream=width,height");
    }

    @Test
    public void filterNeedsAChoiceThenLaysItsOverlayOverTheVideo() {
        Activity screen = screen(R.id.filter, R.id.video_view);
        screen.findViewById(R.id.btSave).performClick();
        assertEquals("Please select atleast one filter effect", ShadowToast.getTextOfLatestToast());
        // With no filter chosen, Save shows the toast and must start no screen.
        assertNull(shadowOf(screen).peekNextStartedActivity());

        GridView grid = screen.findViewById(R.id.filer_gridview);
        // A grid wider than the window means the cells form one horizontally scrolling row.
        assertTrue("the grid is wider than the screen", grid.getWidth() > screen.getWindow().getDecorView().getWidth());
        assertTrue("the cells stand side by side", grid.getChildAt(1).getLeft() >= grid.getChildAt(0).getRight());
        // Picks the third cell; both position and id are 2.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.overlay_iv).getVisibility());
        screen.findViewById(R.id.btSave).performClick();
        Intent share = next(screen);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The chosen overlay is written to fx_filter.PNG at the storage root, and it must have the
        // video's size: "320\n240" in ffprobe's two-line form.
        Bitmap png = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/fx_filter.PNG");
        assertEquals(size(video.getPath()), png.getWidth() + "\n" + png.getHeight());
        assertEquals(size(video.getPath()), size(share.getStringExtra("Video_Path")));
    }

    @Test
    public void textIsEditedByDoubleTapAndBurntIn() throws Exception {
        VideoTextActivity screen = (VideoTextActivity) tool(R.id.add_text, video);
        screen.findViewById(R.id.btn_save).performClick();
        // Save must do nothing until the VideoView has a prepared player.
        assertNull("nothing is saved before the video is prepared", shadowOf(screen).peekNextStartedActivity());
        prepared((VideoView) screen.findViewById(R.id.demovideoview), screen.getIntent().getStringExtra("Video_Path"));
        shadowOf(Looper.getMainLooper()).idle();
        StickerView stickers = screen.findViewById(R.id.sticker_view);
        Bitmap first = layer(stickers);
        // Compares against an empty bitmap of the same size and config, so any drawn pixel shows
        // that a default sticker exists.
        assertFalse("a sticker is drawn", first.sameAs(Bitmap.createBitmap(first.getWidth(), first.getHeight(), first.getConfig())));

        Dialog dialog = edit(stickers, "");
        // Empty text gives the toast and keeps the default text, and the same dialog then accepts
        // "Hello".
        assertEquals("Please Enter Text", ShadowToast.getTextOfLatestToast());
        assertEquals("Double Tap To Edit", VideoTextActivity.defaultText);
        ((EditText) dialog.findViewById(R.id.et_save)).setText("Hello");
        dialog.findViewById(R.id.btnAdd).performClick();
        assertEquals("Hello", VideoTextActivity.defaultText);
        assertFalse(layer(stickers).sameAs(first));

        screen.findViewById(R.id.btn_save).performClick();
        Intent share = next(screen);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        String out = share.getStringExtra("Video_Path");
        assertEquals(size(video.getPath()), size(out));
        assertEquals(seconds(video.getPath()), seconds(out), 0.3);
        // The sticker image saved under the "Sticker" files directory must be as wide as the
        // video, 320 px.
        assertEquals(320, BitmapFactory.decodeFile(screen.getExternalFilesDir("Sticker").listFiles()[0].getPath()).getWidth());
        // The text layer is the first .png in the app's external files root, also 320 px wide.
        Bitmap text = BitmapFactory.decodeFile(screen.getExternalFilesDir(null).listFiles((d, n) -> n.endsWith(".png"))[0].getPath());
        assertEquals(320, text.getWidth());

        // The first frame is white where the layer is opaque (testsrc has no white there).
        run("ffmpeg", "-y", "-v", "error", "-i", out, "-frames:v", "1", out + ".png");
        Bitmap burnt = BitmapFactory.decodeFile(out + ".png");
        int under = 0, white = 0;
        // Walks the top text.getHeight() rows of 320 px: index i maps to x = i % 320 and y = i /
        // 320, so i = 645 is pixel (5, 2).
        for (int i = 0; i < 320 * text.getHeight(); i++) {
            if (text.getPixel(i % 320, i / 320) >>> 24 == 255) {
                under++;
                // A frame pixel counts as white when R, G and B each have their top three bits set
                // (mask 0xE0E0E0), that is, each is at least 224.
                white += (burnt.getPixel(i % 320, i / 320) & 0xE0E0E0) == 0xE0E0E0 ? 1 : 0;
            }
        }
        // More than three quarters of the fully opaque text pixels must be white; with 400 under
        // the text, over 300 must be.
        assertTrue(white + " of " + under + " px under the text are white", white > under * 3 / 4);
    }

    @Test
    public void stylingControlsRebuildTheStickerAndKeepItsAlignment() throws Exception {
        VideoTextActivity screen = screen(R.id.add_text, R.id.demovideoview);
        StickerView stickers = screen.findViewById(R.id.sticker_view);
        // Two lines with a short first line, so that a loss of left alignment would show as an
        // indent on the top line.
        edit(stickers, "ab\nlonger line");
        Bitmap last = layer(stickers);
        screen.findViewById(R.id.set_text).performClick();
        screen.findViewById(R.id.btn_left_text).performClick();
        // After each control, changed() takes a new snapshot and fails unless it differs from the
        // previous one, then returns it for the next comparison.
        last = changed("left", stickers, last);
        screen.findViewById(R.id.add_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.font_recycler_view);
        list.getChildAt(1).performClick();
        last = changed("font", stickers, last);
        screen.findViewById(R.id.add_color).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The same RecyclerView now lists colours; item 3 must set the colour 0xFFF44336.
        list.getChildAt(3).performClick();
        assertEquals(0xFFF44336, VideoTextActivity.textcolor);
        last = changed("colour", stickers, last);
        // Checked after the rebuilds: the short top line must still start within 20 px of the
        // text's left edge.
        int indent = topLineIndent(last);
        assertTrue("the short top line stays left aligned, yet it starts " + indent + " px in", indent < 20);
        screen.findViewById(R.id.set_text).performClick();
        screen.findViewById(R.id.bold_txt).performClick();
        last = changed("bold", stickers, last);
        screen.findViewById(R.id.italic_txt).performClick();
        last = changed("italic", stickers, last);
        screen.findViewById(R.id.btn_cap).performClick();
        // Caps upper-cases the stored text and keeps the line break.
        assertEquals("AB\nLONGER LINE", VideoTextActivity.defaultText);
        changed("caps", stickers, last);
    }

    /** Double taps the sticker view's centre, enters the text in the dialog, clicks Add. */
    private static Dialog edit(StickerView view, String text) {
        long t = SystemClock.uptimeMillis();
        // Four events at the centre, 60 ms apart, alternate down and up to make two taps, which
        // the view takes as a double tap that opens the edit dialog.
        for (int i = 0; i < 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 60, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP,
                    view.getWidth() / 2f, view.getHeight() / 2f, 0));
        }
        // Runs the posted work that shows the dialog before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_save)).setText(text);
        dialog.findViewById(R.id.btnAdd).performClick();
        return dialog;
    }

    /** The stickers as the stand-in saves them, at the view's size. */
    private static Bitmap layer(StickerView view) throws Exception {
        // Each snapshot goes to a fresh temporary file, so earlier snapshots stay as they were.
        File file = File.createTempFile("layer", ".png");
        view.save(file, view, 0);
        return BitmapFactory.decodeFile(file.getPath());
    }

    private static Bitmap changed(String control, StickerView view, Bitmap before) throws Exception {
        Bitmap now = layer(view);
        assertFalse(control + " rebuilds the sticker", now.sameAs(before));
        return now;
    }

    /** How far right of the text's left edge the top line's ink starts. */
    private static int topLineIndent(Bitmap b) {
        int w = b.getWidth(), first = -1, left = w;
        // Scans row by row. first is the x of the first ink found, the leftmost ink of the topmost
        // inked row. left is the smallest ink x over the whole bitmap.
        for (int i = 0; i < w * b.getHeight(); i++) {
            if (b.getPixel(i % w, i / w) != 0) {
                first = first < 0 ? i % w : first;
                left = Math.min(left, i % w);
            }
        }
        // If the top line's ink starts at x 30 and the lower line's at x 5, the result is 25; a
        // blank bitmap gives -1 minus the width.
        return first - left;
    }
}
