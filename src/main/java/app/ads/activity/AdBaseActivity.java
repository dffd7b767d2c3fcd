/*
 * Fills the view NATIVE_AD_CONTAINER with a Google banner, falls back to a Facebook native banner
 * when the Google load fails, and shows a Google Ad Manager interstitial once enough calls have
 * been counted. Both ad paths do nothing for users whom AppUtils2.isPremiumStatus reports as
 * premium. Subclasses call loadNativeBannerAd and maybeShowInterstitial, and onDestroy releases
 * the views the banner path created. The PrefsStore counter
 * PreferenceMediaWatchedAndSharedWithOutAD is shared: maybeShowInterstitial increments and resets
 * it, and shouldShowAd reads it together with interstitialShown.
 */
package app.ads.activity;

import app.constants.EditorConstants;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.PrefsStore;

import res.ViewIds;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;

public abstract class AdBaseActivity extends AppCompatActivity {
    /**
     * Set by a successful load from either network; once true, later loadNativeBannerAd calls do
     * nothing for the life of this activity instance.
     */
    private boolean nativeAdLoaded = false;
    /**
     * True from the moment an interstitial is shown until it is dismissed; shouldShowAd reads it.
     */
    private boolean interstitialShown = false;
    /**
     * Kept only so onDestroy can destroy the Facebook fallback; it stays null unless the Google
     * banner failed to load.
     */
    private NativeBannerAd fallbackNativeBannerAd;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fallbackNativeBannerAd != null) {
            fallbackNativeBannerAd.destroy();
        }
        // The Facebook native view is released through fallbackNativeBannerAd above, so this loop
        // only handles children that are AdView instances of either SDK. It expects the container
        // to exist in the layout.
        FrameLayout adContainerView = (FrameLayout) findViewById(ViewIds.NATIVE_AD_CONTAINER);
        for (int index = 0; index < adContainerView.getChildCount(); ++index) {
            if (adContainerView.getChildAt(index) != null) {
                if (adContainerView.getChildAt(index) instanceof AdView) {
                    ((AdView) adContainerView.getChildAt(index)).destroy();
                } else if (adContainerView.getChildAt(index) instanceof com.facebook.ads.AdView) {
                    ((com.facebook.ads.AdView) adContainerView.getChildAt(index)).destroy();
                }
            }
        }
    }


    protected void loadNativeBannerAd() {
        if (!AppUtils2.isPremiumStatus() && !nativeAdLoaded) {
            final BaseAdView adView = new AdView(AdBaseActivity.this);
            final FrameLayout adContainerView = (FrameLayout) findViewById(ViewIds.NATIVE_AD_CONTAINER);

            // The container height is fixed at 105 dp before any ad loads, so both the Google
            // banner and the Facebook HEIGHT_100 view fit in the same slot.
            adContainerView.getLayoutParams().height = (int) AppUtils.dpToPx(105.0F, AdBaseActivity.this);
            // Phones get LARGE_BANNER and every other device gets LEADERBOARD.
            if (AppUtils.isPhone(AdBaseActivity.this)) {
                adView.setAdSize(AdSize.LARGE_BANNER);
            } else {
                adView.setAdSize(AdSize.LEADERBOARD);
            }
            adView.setAdUnitId(EditorConstants.AdUnits.getNativeBannerAdUnitId());

            // The consent bundle is attached as AdMob network extras, so every request carries the
            // same consent settings.
            AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, AppUtils.createConsentBundle()).build();
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // Google failure is the only trigger for the Facebook request, and onError
                    // below is empty, so a second failure leaves the Google view in place with no
                    // further fallback.
                    final NativeBannerAd nativeBannerAd = new NativeBannerAd(AdBaseActivity.this, EditorConstants.FacebookPlacements.getNativeBannerPlacementId());
                    fallbackNativeBannerAd = nativeBannerAd;
                    NativeAdListener listener = new NativeAdListener() {
                        @Override
                        public void onMediaDownloaded(Ad ad) {

                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {

                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            // The flag is set before the isAdLoaded check, so no later
                            // loadNativeBannerAd call retries, even if that check fails.
                            nativeAdLoaded = true;
                            if (nativeBannerAd.isAdLoaded()) {
                                FrameLayout container = (FrameLayout) findViewById(ViewIds.NATIVE_AD_CONTAINER);
                                // The failed Google view is destroyed and removed so the rendered
                                // native banner becomes the only child of the container.
                                if (container.getChildCount() > 0) {
                                    adView.destroy();
                                    container.removeAllViews();
                                }
                                container.addView(NativeBannerAdView.render(AdBaseActivity.this, nativeBannerAd, NativeBannerAdView.Type.HEIGHT_100));
                            }
                        }

                        @Override
                        public void onAdClicked(Ad ad) {

                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }
                    };
                    nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig().withAdListener(listener).build_2());
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // A successful Google load stops later calls from creating a second banner.
                    nativeAdLoaded = true;
                }
            });
            // The load starts before the view is attached. The container is emptied first, so the
            // new AdView is its only child when the fallback later checks the child count.
            adView.loadAd(adRequest);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (adContainerView.getChildCount() > 0) {
                adContainerView.removeAllViews();
            }
            adContainerView.addView(adView, params);
        }
    }

    protected void maybeShowInterstitial() {
        if (!AppUtils2.isPremiumStatus()) {
            // The stored value must be an Integer; any other type makes Integer.class.cast throw
            // ClassCastException.
            int mediaWatchedAndSharedCount = Integer.class.cast(PrefsStore.getValue("PreferenceMediaWatchedAndSharedWithOutAD", 0));
            PrefsStore.putValue("PreferenceMediaWatchedAndSharedWithOutAD", mediaWatchedAndSharedCount + 1);
            // The count read before the increment decides this. Starting from 0, calls one to
            // three read 0, 1 and 2 and load nothing; the fourth call reads 3 and requests an
            // interstitial. Until a dismissal resets the count, every later call requests again.
            if (mediaWatchedAndSharedCount >= 3) {
                AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().
                        addNetworkExtrasBundle(AdMobAdapter.class, AppUtils.createConsentBundle()).build();
                AdManagerInterstitialAd.load(this, EditorConstants.AdUnits.getAdManagerInterstitialAdUnitId(), adRequest, new AdManagerInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
                        // If the activity is closing when the asynchronous load finishes, nothing
                        // is shown, and the counter keeps its raised value.
                        if (!isFinishing()) {
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Only a dismissal resets the counter, so three more calls are
                                    // needed before the next interstitial.
                                    PrefsStore.putValue("PreferenceMediaWatchedAndSharedWithOutAD", 0);
                                    super.onAdDismissedFullScreenContent();
                                    interstitialShown = false;
                                }
                            });
                            interstitialAd.show(AdBaseActivity.this);
                            interstitialShown = true;
                        }
                    }
                });
            }
        }
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    protected void onAdsReady() {

    }

    public boolean shouldShowAd() {
        int mediaWatchedAndSharedCount = Integer.class.cast(PrefsStore.getValue("PreferenceMediaWatchedAndSharedWithOutAD", 0));
        // Returns false only when the count has reached 3 and an interstitial is currently on
        // screen. For example, a count of 5 with interstitialShown false still returns true.
        return mediaWatchedAndSharedCount < 3 || !interstitialShown;
    }
}
