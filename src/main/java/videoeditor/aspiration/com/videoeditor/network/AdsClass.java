/*
 * Loads and shows Facebook Audience Network ads through the Context given at construction, with ad
 * unit IDs read from string resources. Full-screen ads follow load-then-show.
 * loadFacebookFullscreenAds builds an interstitial whose listener loads a new one after each
 * dismissal, and showFbInterstitial shows it only once loaded, otherwise starting another load.
 * loadFacebookNativeAd loads a native ad and, once it arrives, inflates a layout into the caller's
 * container, fills in the ad's text and registers its views for clicks. The two ad objects live in
 * fields that are replaced on every load call.
 */
package videoeditor.aspiration.com.videoeditor.network;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

import videoeditor.aspiration.com.videoeditor.R;

public class AdsClass {
    private static final String TAG = "AdsClass";

    /**
     * Used both to build the ads and to inflate layouts, so it must be able to reach resources.
     */
    private Context activity;
    private NativeAd fbNativeAds;
    private InterstitialAd fbFullscreen;

    public AdsClass(Context activity) {
        this.activity = activity;
    }

    public void loadFacebookFullscreenAds() {
        List<String> testDevices = new ArrayList<>();
        // Registers a test device ID before each load.
        testDevices.add("TEST_DEVICE_ID_PLACEHOLDER");
        AdSettings.addTestDevices(testDevices);

        // A new interstitial replaces any earlier one in the field on every call.
        fbFullscreen = new InterstitialAd(activity, activity.getResources().getString(R.string.facebook_fullscreen_ads_id));
        fbFullscreen.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e(TAG, "onInterstitialDisplayed: ");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.e(TAG, "onInterstitialDismissed: ");
                // Starts loading a new ad as soon as the shown one closes, so the next show call
                // has one ready.
                loadFacebookFullscreenAds();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e(TAG, "onError facebook fullscreen: ");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e(TAG, "fb fullscreen onAdLoaded: ");
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.e(TAG, "onAdClicked: ");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.e(TAG, "onLoggingImpression: ");
            }
        });
        fbFullscreen.loadAd();
    }

    /**
     * loadFacebookFullscreenAds must have run first, because this reads the fbFullscreen field it
     * sets.
     */
    public void showFbInterstitial() {
        if (fbFullscreen.isAdLoaded()) {
            fbFullscreen.show();
        } else {
            // When nothing is loaded yet, this call shows nothing; it only starts a load for a
            // later call.
            loadFacebookFullscreenAds();
        }
    }

    public void loadFacebookNativeAd(final LinearLayout nativeAdContainer) {
        List<String> testDevices = new ArrayList<>();
        testDevices.add("TEST_DEVICE_ID_PLACEHOLDER");
        AdSettings.addTestDevices(testDevices);

        // A new native ad replaces the field, and the listener below reads its data through this
        // field, not through its ad argument.
        fbNativeAds = new NativeAd(activity, activity.getString(R.string.facebook_native_ads_id));
        fbNativeAds.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                Log.e(TAG, "onError facebook native ads: ");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e(TAG, "onError facebook native ads: ");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e(TAG, "fb native onAdLoaded: ");
                LayoutInflater inflater = LayoutInflater.from(activity);
                // Inflated with attachToRoot false and then added by hand. Each successful load
                // adds another view to the container.
                LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.facebook_native_ads_layout, nativeAdContainer, false);
                nativeAdContainer.addView(adView);
                AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                nativeAdTitle.setText(fbNativeAds.getAdvertiserName());
                nativeAdBody.setText(fbNativeAds.getAdBodyText());
                // INVISIBLE, not GONE, keeps the button's space in the layout when the ad has no
                // call to action.
                nativeAdCallToAction.setVisibility(fbNativeAds.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdCallToAction.setText(fbNativeAds.getAdCallToAction());

                // A failure while adding the AdChoices view or registering interaction is only
                // logged; the filled-in views stay in the container.
                try {
                    LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                    AdChoicesView adChoicesView = new AdChoicesView(activity, fbNativeAds, true);
                    adChoicesContainer.addView(adChoicesView);

                    // Only the title and the call-to-action button are passed as clickable views.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);

                    // Binds the ad to the inflated layout, with the media and icon views it fills
                    // in.
                    fbNativeAds.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
                } catch (Exception e) {
                    Log.e(TAG, "onAdLoaded: ");
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.e(TAG, "onAdClicked: ");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.e(TAG, "onLoggingImpression: ");
            }
        });
        // Loading is asynchronous, so the container gets content only when onAdLoaded fires later.
        fbNativeAds.loadAd();
    }


}
