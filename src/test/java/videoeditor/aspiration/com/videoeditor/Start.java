/*
 * Launches whichever activity the manifest names as launcher and prints its title, its class name
 * and every clickable view under the content root. The media provider is created first, as boot
 * does for the other tests. print walks the view tree depth first and gives each clickable view's
 * id name and label.
 */
package videoeditor.aspiration.com.videoeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): Robolectric stands in for the Android host. It does the host's part only:
 * registers the media store stand-in, launches the activity the manifest names as launcher and
 * prints the home screen's buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the activity with the MAIN/LAUNCHER filter in the
        // manifest.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The launch intent is passed in so the activity starts as it would from a launcher.
        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println(home.getTitle() + " - " + launcher.getSimpleName());
        print(home.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        if (view.hasOnClickListeners()) {
            // The label falls back in order: a TextView's own text, else the content description,
            // else the text of a group's first child when that child is a TextView.
            CharSequence label = view.getContentDescription();
            if (view instanceof TextView) {
                label = ((TextView) view).getText();
            } else if (label == null && view instanceof ViewGroup && ((ViewGroup) view).getChildAt(0) instanceof TextView) {
                label = ((TextView) ((ViewGroup) view).getChildAt(0)).getText();
            }
            // Prints the view's id entry name in brackets, e.g. "[add_music] Add Music", with an
            // empty label when none was found.
            System.out.println("  [" + view.getResources().getResourceEntryName(view.getId()) + "] " + (label == null ? "" : label));
        }
        // Recursion carries on into a clickable group's children too, so nested clickable views
        // are all printed.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
