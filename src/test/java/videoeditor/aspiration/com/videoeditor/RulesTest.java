/*
 * Checks two rules without running ffmpeg. One is MainActivity's track-time format. The other is
 * the rate dialog's buttons and the static ShareActivity.rateAppFlag they set. The flag is static
 * and so outlives each activity, which is why the second test resets it first.
 */
package videoeditor.aspiration.com.videoeditor;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import videoeditor.aspiration.com.videoeditor.Activity.MainActivity;
import videoeditor.aspiration.com.videoeditor.Activity.RateThisApp;
import videoeditor.aspiration.com.videoeditor.Activity.ShareActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Rules the jobs rest on that their tests don't reach. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /** Add Music hands "00:" + this to ffmpeg's -ss, so it must be minutes and seconds. */
    @Test
    public void trackTimeIsMinutesAndSeconds() {
        // get() without setup(): the formatter is called on a created activity that has not gone
        // through its lifecycle.
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).get();
        // 59 999 ms is 59.999 s, and it must print "00:59", so the seconds are truncated rather
        // than rounded; 60 000 ms carries over to "01:00".
        assertEquals("00:59", screen.getTimeForTrackFormat(59_999, true));
        assertEquals("01:00", screen.getTimeForTrackFormat(60_000, true));
    }

    @Test
    public void rateDialogIsNotOfferedAgainOnceRated() {
        // Starts from 0 so that a value left by another test cannot decide the assertions below.
        ShareActivity.rateAppFlag = 0;
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        RateThisApp.showRateDialog(screen, R.style.MyAlertDialogStyle2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button must close the dialog and leave the flag at 0, so the dialog may be
        // offered again.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(0, ShareActivity.rateAppFlag);

        RateThisApp.showRateDialog(screen, R.style.MyAlertDialogStyle2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button sets the flag to 1 and opens the store page for this package.
        assertEquals(1, ShareActivity.rateAppFlag);
        assertEquals("market://details?id=" + screen.getPackageName(), shadowOf(screen).getNextStartedActivity().getDataString());
    }
}
