/*
 * Main menu of the editor: each feature tile starts MyVideoActivity with an "Edit_Type" string
 * that names the operation, and the other tiles open a store listing or a share chooser. The
 * static adsClass is created here or in another activity, whichever runs first, and is reused by
 * later screens such as the image extractor. All clicks pass through one onClick that switches on
 * the view id.
 */
package videoeditor.aspiration.com.videoeditor.Activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import videoeditor.aspiration.com.videoeditor.R;
import videoeditor.aspiration.com.videoeditor.network.AdsClass;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Each ImageView here is a menu tile whose click is routed to onClick; display_ad opens a
     * featured app listing.
     */
    ImageView trim_video, reverse_video, fast_motion, slow_motion, filter, crop, add_text, image_extractor, gif_maker, music_extractor, add_music, display_ad;
    /**
     * Being static, the ad helper outlives this activity and is shared across the app's screens;
     * whichever activity finds it null creates it with that activity as its context.
     */
    public static AdsClass adsClass;
    LinearLayout adlayout;
    LinearLayout rate_app, share_app, more_app, ad_layout;
    /**
     * Static holder for the ad dialog that showDialog builds; it stays null until that method
     * runs.
     */
    public static Dialog completeDialog = null;

    @SuppressWarnings("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setMyFont(findViewById(android.R.id.content));
        adlayout = findViewById(R.id.linearLayout2);
        // When an ad helper already exists, an interstitial is shown and a native ad is loaded
        // into adlayout; otherwise a new helper is created, starts loading full-screen ads and
        // fills the same layout.
        if (adsClass != null) {
            adsClass.showFbInterstitial();
            adsClass.loadFacebookNativeAd(adlayout);

        } else {
            adsClass = new AdsClass(MainActivity.this);
            adsClass.loadFacebookFullscreenAds();
            adsClass.loadFacebookNativeAd(adlayout);
        }

        display_ad = findViewById(R.id.display_ad);

        rate_app = findViewById(R.id.rate_app);
        share_app = findViewById(R.id.share_app);
        more_app = findViewById(R.id.more_app);

        trim_video = findViewById(R.id.trim_video);
        reverse_video = findViewById(R.id.reverse_video);
        fast_motion = findViewById(R.id.fast_motion);
        slow_motion = findViewById(R.id.slow_motion);
        filter = findViewById(R.id.filter);
        crop = findViewById(R.id.crop);
        add_text = findViewById(R.id.add_text);
        image_extractor = findViewById(R.id.image_extractor);
        gif_maker = findViewById(R.id.gif_maker);
        music_extractor = findViewById(R.id.music_extractor);
        add_music = findViewById(R.id.add_music);

        // This activity is the single click listener for every tile, so each id registered here
        // needs a matching case in onClick.
        trim_video.setOnClickListener(this);
        display_ad.setOnClickListener(this);
        reverse_video.setOnClickListener(this);
        fast_motion.setOnClickListener(this);
        slow_motion.setOnClickListener(this);
        filter.setOnClickListener(this);
        add_music.setOnClickListener(this);
        crop.setOnClickListener(this);
        add_text.setOnClickListener(this);
        image_extractor.setOnClickListener(this);
        gif_maker.setOnClickListener(this);
        music_extractor.setOnClickListener(this);
        rate_app.setOnClickListener(this);
        share_app.setOnClickListener(this);
        more_app.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {

        // Each editing case differs only in the Edit_Type string put on the intent; all of them
        // start the same MyVideoActivity, using the application context.
        switch (view.getId()) {

            case R.id.display_ad:
                featuredApp();
                break;

            case R.id.trim_video:
                Intent trim_intent = new Intent(getApplicationContext(), MyVideoActivity.class);
                trim_intent.putExtra("Edit_Type", "Trim_Video");
                startActivity(trim_intent);

                break;
            case R.id.reverse_video:
                Intent reverse_intent = new Intent(getApplicationContext(), MyVideoActivity.class);
                reverse_intent.putExtra("Edit_Type", "Reverse_Video");
                startActivity(reverse_intent);
                break;

            case R.id.fast_motion:
                Intent fastmotion_intent = new Intent(getApplicationContext(), MyVideoActivity.class);
                fastmotion_intent.putExtra("Edit_Type", "Fast_Video");
                startActivity(fastmotion_intent);

                break;
            case R.id.slow_motion:
                Intent slowmotion_intent = new Intent(getApplicationContext(), MyVideoActivity.class);
                slowmotion_intent.putExtra("Edit_Type", "Slow_Video");
                startActivity(slowmotion_intent);
                break;
            case R.id.filter:
                Intent filter_intent = new Intent(getApplicationContext(), MyVideoActivity.class);
                filter_intent.putExtra("Edit_Type", "Filter_Video");
                startActivity(filter_intent);

                break;
            case R.id.crop:
                Intent crop_intent = new Intent(getApplicationContext(), MyVideoActivity.class);
                crop_intent.putExtra("Edit_Type", "Crop_Video");
                startActivity(crop_intent);

                break;
            case R.id.add_text:
                Intent add_text_intent = new Intent(getApplicationContext(), MyVideoActivity.class);
                add_text_intent.putExtra("Edit_Type", "Add_Text_Video");
                startActivity(add_text_intent);
                break;
            case R.id.image_extractor:
                Intent image_extractor_intent = new Intent(getApplicationContext(), MyVideoActivity.class);
                image_extractor_intent.putExtra("Edit_Type", "Image_Extract");
                startActivity(image_extractor_intent);

                break;
            case R.id.gif_maker:
                Intent gif_maker_intent = new Intent(getApplicationContext(), MyVideoActivity.class);
                gif_maker_intent.putExtra("Edit_Type", "Create_Gif");
                startActivity(gif_maker_intent);

                break;
            case R.id.music_extractor:
                Intent music_extractor_intent = new Intent(getApplicationContext(), MyVideoActivity.class);
                music_extractor_intent.putExtra("Edit_Type", "Extract_Music");
                startActivity(music_extractor_intent);

                break;

            case R.id.add_music:
                // copyAssert runs to completion before the intent starts, so whatever it prepares
                // is in place when the music screen opens.
                copyAssert();
                Intent music_intent = new Intent(getApplicationContext(), MyVideoActivity.class);
                music_intent.putExtra("Edit_Type", "Add_Music");
                startActivity(music_intent);

                break;

            case R.id.rate_app:
                // The three link tiles call helpers that catch a missing handler, so a tap never
                // reaches the switch default.
                RateApp();
                break;

            case R.id.share_app:
                shareapp();
                break;
            case R.id.more_app:
                moreapp();
                break;


        }
    }

    /**
     * Builds a cancelable dialog from the ads layout, stretched to full width and wrapped in
     * height, and keeps its ad_layout container so it can be filled later.
     */
    private void showDialog() {

        completeDialog = new Dialog(this, R.style.ad_theme);
        completeDialog.setContentView(R.layout.ads_layout);
        completeDialog.setCancelable(true);
        completeDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ad_layout = completeDialog.findViewById(R.id.ad_layout);
        completeDialog.show();
    }

    /**
     * Opens the featured app's store listing; if the flagged intent finds no activity, it tries
     * again with a plain view intent for the same address.
     */
    public void featuredApp() {
        try {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.otherapp");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // These flags open the listing as a separate document task that is not kept in the
            // back stack of this app.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.otherapp")));
        }
    }

    /**
     * Works like featuredApp but points to the developer page, again retrying without flags when
     * no activity is found.
     */
    public void moreapp() {
        try {
            Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")));
        }
    }

    /**
     * Sends the share text plus this app's listing address built from getPackageName through a
     * chooser; any exception is only printed, so a failed share leaves the menu as it was.
     */
    public void shareapp() {
        try {
            String shareText = this.getResources().getString(R.string.share_text);
            Intent sendIntent = new Intent();
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendIntent.setAction(Intent.ACTION_SEND);
            // The share text is joined straight to the address, so it needs its own trailing space
            // or separator.
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText + "https://play.google.com/store/apps/details?id=" + getPackageName());
            sendIntent.setType("text/plain");
            Intent chooseIntent = Intent.createChooser(sendIntent, "Share this via");
            startActivity(chooseIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries the market: scheme first, which needs an installed store app to handle it.
     */
    public void RateApp() {
        try {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // If nothing handles market:, the same listing is opened as a web address built from
            // the package name, so a browser can take it.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

}
