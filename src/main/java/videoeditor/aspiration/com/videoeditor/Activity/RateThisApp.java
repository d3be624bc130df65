/*
 * Builds a themed alert dialog from whatever context it is given, and the button handlers capture
 * that context so the Rate button can open the store listing for this app's own package name.
 */
package videoeditor.aspiration.com.videoeditor.Activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

/**
 * The dialog asking the user to rate the app. "Rate" and "No thanks" both set
 * ShareActivity.rateAppFlag to 1 so it is not offered again; "Later" only closes it.
 */
public class RateThisApp {

    /**
     * The style is the theme resource passed to AlertDialog.Builder. The dialog is shown at once
     * and no reference to it is kept.
     */
    public static void showRateDialog(final Context context, int style) {
        new AlertDialog.Builder(context, style)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is set before any launch, so the offer is withdrawn whatever
                        // the store launch then does.
                        ShareActivity.rateAppFlag = 1;
                        String packageName = context.getPackageName();
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException e) {
                            // No store app: the store page opens in a browser instead.
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        }
                    }
                })
                .setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining is recorded the same way as rating, and AlertDialog closes
                        // itself after the click.
                        ShareActivity.rateAppFlag = 1;
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is left as it is, so the dialog can be offered again.
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
