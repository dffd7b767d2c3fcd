/*
 * Runs a rewarded-ad gate in front of a resource download, and also loads banner and leaderboard
 * ads with a Facebook fallback. loadRewardedAd preloads a Google rewarded ad and falls back to an
 * interstitial, and showAd shows whichever one is ready. Earning the reward, or dismissing the
 * interstitial, calls startDownloadService. The download service replies through a PendingIntent
 * tied to REQUEST_CODE; onActivityResult stores the reply in downloadResult, and onPostResume acts
 * on it through the abstract setDownloadInProgress and onDownloadSuccess hooks. Premium users skip
 * the ads and go straight to the download.
 */
package app.ads.activity;

import app.constants.EditorConstants;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.DialogUtils;

import res.StringIds;
import res.ViewIds;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.briderio.videoandimageeditor.services.ResourceDownloadService;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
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
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public abstract class RewardAdActivity extends AppCompatActivity {

    /**
     * Non-null only between a successful rewarded load and its dismissal; showAd prefers it to the
     * interstitial.
     */
    private RewardedAd rewardedAd;
    /**
     * Loaded only after a rewarded load fails, and cleared when it is dismissed.
     */
    private AdManagerInterstitialAd interstitialAd;
    /**
     * Set by showAd as a String; startDownloadService sends it to the service, and onPostResume
     * compares it with CALLBACK_STICKER_GROUP_ID.
     */
    protected String stickerGroupId;

    /**
     * Must match both the createPendingResult call in startDownloadService and the check in
     * onActivityResult, or service replies are ignored.
     */
    private final int REQUEST_CODE = 988;
    /**
     * Holds the last service reply until onPostResume consumes it. Only the three strings handled
     * there are cleared; any other value stays in place.
     */
    private String downloadResult = "";

    /**
     * Blocks overlapping loads; it stays true through the whole rewarded-then-interstitial chain
     * until one of them resolves.
     */
    private boolean isLoadingAd = false;

    protected abstract void setDownloadInProgress(boolean isDownloading);

    protected abstract void onDownloadSuccess();

    private void onRewardEarned(RewardItem rewardItem) {
        // The download starts only when the reward is earned, so closing a rewarded ad early
        // starts nothing.
        startDownloadService();
    }

    /**
     * Returns true when an ad was shown. Premium users start the download without an ad.
     */
    protected boolean showAd(int stickerGroupId) {
        boolean result = false;
        // The id is stored before any branch, so the premium path and the later ad callbacks all
        // send the same group id.
        this.stickerGroupId = String.valueOf(stickerGroupId);
        if (AppUtils2.isPremiumStatus()) {
            startDownloadService();
        } else if (this.rewardedAd != null) {
            RewardAdActivity that = this;
            // Showing does not clear rewardedAd. It is cleared in the dismissal callback set up in
            // loadRewardedAd.
            this.rewardedAd.show(this,
                        (RewardItem item) -> {
                            that.onRewardEarned(item);
                        }
                    );
            result = true;
        } else if (this.interstitialAd != null) {
            // The interstitial has no reward callback; its dismissal callback in loadRewardedAd
            // starts the download instead.
            this.interstitialAd.show(this);
            result = true;
        } else {
            // With no ad loaded, the user sees a toast, no download starts and false is returned.
            AppUtils.showToast(getString(StringIds.AD_NOT_AVAILABLE), Toast.LENGTH_SHORT);
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            switch (resultCode) {
                // Result codes 1 and 3 both copy the service's RESULT string, and code 2 is mapped
                // to "error". The Intent must carry extras for codes 1 and 3.
                case 1:
                    downloadResult = data.getExtras().getString("RESULT");
                    break;
                case 2:
                    downloadResult = "error";
                    break;
                case 3:
                    downloadResult = data.getExtras().getString("RESULT");
                    break;
                default:
            }
        }
    }

    @Override
    public void onDestroy() {
        // This container may be missing from a subclass layout, so it is null-checked. Ad views of
        // either SDK are destroyed before super.onDestroy.
        FrameLayout adContainerView = findViewById(ViewIds.BANNER_AD_CONTAINER);
        if (adContainerView != null) {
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
        super.onDestroy();
    }

    /**
     * Applies the result reported by the download service.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Android delivers onActivityResult before the activity resumes, so the reply stored there
        // is handled here. Each handled case clears downloadResult so it takes effect only once.
        switch (downloadResult) {
            case "download-success":
                downloadResult = "";
                // onDownloadSuccess runs only for the callback group, but the progress indicator
                // is cleared for every group.
                if (stickerGroupId.equals(String.valueOf(EditorConstants.CALLBACK_STICKER_GROUP_ID))) {
                    onDownloadSuccess();
                }
                setDownloadInProgress(false);
                break;
            case "service-started":
                downloadResult = "";
                setDownloadInProgress(true);
                break;
            case "error":
                downloadResult = "";
                setDownloadInProgress(false);
                DialogUtils.showMessageDialog(this, "", getString(StringIds.DOWNLOAD_ERROR), getString(StringIds.DOWNLOAD_ERROR_DETAIL));
                break;
            default:
        }
    }

    protected void loadBannerAd(final FrameLayout container, final int height) {
        if (!AppUtils2.isPremiumStatus()) {

            // The container is emptied first, so the new AdView becomes its only child.
            if (container.getChildCount() != 0) {
                container.removeAllViews();
            }
            final BaseAdView adView;
            adView = new AdView(RewardAdActivity.this);

            // Non-phone devices with a height above 105 get LARGE_BANNER, and those with a smaller
            // height get SMART_BANNER; phones always get LEADERBOARD. A tablet with a height of
            // 120 gets LARGE_BANNER, and one with exactly 105 gets SMART_BANNER.
            if (!AppUtils.isPhone(RewardAdActivity.this)) {
                if (height > 105) {
                    adView.setAdSize(AdSize.LARGE_BANNER);
                } else {
                    adView.setAdSize(AdSize.SMART_BANNER);
                }
            } else {
                adView.setAdSize(AdSize.LEADERBOARD);
            }
            // The ad unit depends on the launching Intent's MEDIA_TYPE_EXTRA, which defaults to
            // AD_TYPE_BANNER_ALT when absent.
            adView.setAdUnitId
                    (EditorConstants.AdUnits.getBannerAdUnitId(getIntent().getIntExtra(EditorConstants.MEDIA_TYPE_EXTRA, EditorConstants.AD_TYPE_BANNER_ALT)));

            AdRequest request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, AppUtils.createConsentBundle()).build();
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // The fallback keeps the same 105 threshold: above it BANNER_HEIGHT_90,
                    // otherwise BANNER_HEIGHT_50. This local adView shadows the Google one, which
                    // is only removed from the container, not destroyed.
                    com.facebook.ads.AdView adView = new com.facebook.ads.AdView(RewardAdActivity.this, EditorConstants.FacebookPlacements.getBannerPlacementId(), (height > 105) ? com.facebook.ads.AdSize.BANNER_HEIGHT_90 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                    if (container.getChildCount() > 0) {
                        container.removeAllViews();
                    }
                    container.addView(adView);
                    adView.loadAd();

                }
            });

            adView.loadAd(request); //Actual Ad load
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            container.addView(adView, params);
            // Keeps the banner above sibling views that share its parent.
            AppUtils.bringViewToFront(container);
        }
    }


    protected void loadLeaderboardBanner(Context context, FrameLayout adContainer) {
        // Premium users get a hidden container instead of an empty slot.
        if (!AppUtils2.isPremiumStatus()) {
            if (adContainer.getChildCount() > 0) {
                adContainer.removeAllViews();
            }
            // The Google view uses the passed context, while the Facebook fallback below always
            // uses this activity.
            final BaseAdView adView = new AdView(context);
            adView.setAdSize(AdSize.LEADERBOARD);
            adView.setAdUnitId(EditorConstants.AdUnits.getLeaderboardAdUnitId());

            AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, AppUtils.createConsentBundle()).build();
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // The Facebook leaderboard always uses BANNER_HEIGHT_90 and is centered like
                    // the Google view it replaces.
                    com.facebook.ads.AdView facebookAdView = new com.facebook.ads.AdView(RewardAdActivity.this, EditorConstants.FacebookPlacements.getLeaderboardPlacementId(), com.facebook.ads.AdSize.BANNER_HEIGHT_90);
                    if (adContainer.getChildCount() > 0) {
                        adContainer.removeAllViews();
                    }
                    FrameLayout.LayoutParams facebookAdviewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    facebookAdviewParams.gravity = Gravity.CENTER;
                    adContainer.addView(facebookAdView, facebookAdviewParams);
                    facebookAdView.loadAd();

                }
            });
            adView.loadAd(adRequest);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            adContainer.addView(adView, params);
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    protected void loadRewardedAd() {

        // Nothing is preloaded unless AppUtils2.hasEmptyMediaFolders returns true. This also
        // applies to the reloads made after dismissal.
        if (AppUtils2.hasEmptyMediaFolders()) {
            // A load is skipped when either ad is already held or a load is running, so at most
            // one full-screen ad is held at a time.
            if (rewardedAd == null && interstitialAd == null && !isLoadingAd) {
                AdManagerAdRequest adRequest;

                isLoadingAd = true;
                adRequest = new AdManagerAdRequest.Builder().
                        addNetworkExtrasBundle(AdMobAdapter.class, AppUtils.createConsentBundle()).build();

                RewardedAd.load(this, EditorConstants.AdUnits.getRewardedAdUnitId(), adRequest,
                        new RewardedAdLoadCallback() {
                            @Override
                            public void onAdLoaded(RewardedAd ad) {
                                // isLoadingAd is cleared only after the ad is stored, so a call
                                // made in between still sees an ad and does not load again.
                                rewardedAd = ad;
                                isLoadingAd = false;
                                rewardedAd.setFullScreenContentCallback(
                                        new FullScreenContentCallback() {
                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                super.onAdDismissedFullScreenContent();
                                                // Clearing the ad before reloading lets the guard in
                                                // loadRewardedAd pass, so the next rewarded ad is
                                                // preloaded at once.
                                                rewardedAd = null;
                                                loadRewardedAd();
                                            }

                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                super.onAdFailedToShowFullScreenContent(adError);
                                            }

                                            @Override
                                            public void onAdImpression() {
                                                super.onAdImpression();
                                            }

                                            @Override
                                            public void onAdShowedFullScreenContent() {
                                                super.onAdShowedFullScreenContent();
                                            }
                                        });
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError adError) {
                                // A rewarded failure falls back to an interstitial. isLoadingAd
                                // stays true until that second load succeeds or fails.
                                rewardedAd = null;
                                AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().
                                        addNetworkExtrasBundle(AdMobAdapter.class, AppUtils.createConsentBundle()).build();
                                AdManagerInterstitialAd.load(RewardAdActivity.this, EditorConstants.AdUnits.getInterstitialAdUnitId(), adRequest, new AdManagerInterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdLoaded(AdManagerInterstitialAd mInterstitialAd) {
                                        isLoadingAd = false;
                                        interstitialAd = mInterstitialAd;
                                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                super.onAdDismissedFullScreenContent();
                                                // The interstitial is cleared and a rewarded load is
                                                // tried again before the download starts, so the
                                                // next showAd can offer a rewarded ad.
                                                interstitialAd = null;
                                                loadRewardedAd();
                                                startDownloadService();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        interstitialAd = null;
                                        // With both loads failed, no ad is held and the flag is
                                        // released, so the next loadRewardedAd call starts the
                                        // chain again.
                                        isLoadingAd = false;
                                    }
                                });
                            }
                        });
            }
        }
    }

    protected void startDownloadService() {
        // The service sends its reply through this PendingIntent, which arrives in
        // onActivityResult with REQUEST_CODE. The group id is sent as a String, so it is null if
        // showAd was never called.
        PendingIntent pendingResult = createPendingResult(REQUEST_CODE, new Intent(), 0);
        Intent intent = new Intent(getApplicationContext(), ResourceDownloadService.class);
        intent.putExtra("pending_result", pendingResult);
        intent.putExtra("stickerGroupId", stickerGroupId);
        ResourceDownloadService.enqueue(this, intent);
    }


}
