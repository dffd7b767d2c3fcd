/*
 * Each load clears the frame and puts a centred AdMob banner in it, and that banner's failure
 * callback swaps in a Facebook banner of fixed 50 height. destroyAds is the matching teardown: it
 * destroys whichever of the two banner views the frame holds. The frame is only reached through a
 * weak reference, so neither the call nor the later callback keeps it alive.
 */
package app.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.lang.ref.WeakReference;

import app.constants.EditorConstants;

/**
 * A banner in a frame of an activity that has no ad base class: AdMob first, a Facebook banner
 * when AdMob has none. Premium users get no banner, and the frame is hidden.
 */
public class AdBannerHelper {

    /**
     * The frame is held weakly because the failure callback can run long after this call, and it
     * must read the reference again itself.
     */
    public static void loadBannerIntoFrame(final Activity activity, final WeakReference<FrameLayout> frameRef) {
        final FrameLayout frame = frameRef.get();
        if (frame == null) {
            return;
        }
        if (AppUtils2.isPremiumStatus()) {
            frame.setVisibility(View.GONE);
            return;
        }
        // Clearing earlier children keeps a reload from stacking a second banner in the same
        // frame.
        if (frame.getChildCount() > 0) {
            frame.removeAllViews();
        }
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(EditorConstants.AdUnits.getBannerAdUnitId(EditorConstants.MEDIA_TYPE_IMAGE));
        // The consent bundle reaches AdMob as the network extras of the request.
        AdRequest request = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, AppUtils.createConsentBundle()).build();
        // The listener is set before loadAd, so a failure of this request reaches it.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                FrameLayout container = frameRef.get();
                // Once the frame has been collected or the activity is finishing, no fallback
                // banner is made.
                if (container == null || activity.isFinishing()) {
                    return;
                }
                com.facebook.ads.AdView facebookAdView = new com.facebook.ads.AdView(activity,
                        EditorConstants.FacebookPlacements.getBannerPlacementId(), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                // This removes the failed AdMob view, so the Facebook banner is the frame's only
                // child.
                if (container.getChildCount() > 0) {
                    container.removeAllViews();
                }
                container.addView(facebookAdView);
                facebookAdView.loadAd();
            }
        });
        adView.loadAd(request);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        frame.addView(adView, params);
    }

    /** Destroys the AdMob and Facebook banners in the frame. */
    public static void destroyAds(FrameLayout frame) {
        if (frame == null) {
            return;
        }
        // Only the two banner types are destroyed; any other child is left alone, and no view is
        // removed from the frame.
        for (int index = 0; index < frame.getChildCount(); ++index) {
            View child = frame.getChildAt(index);
            if (child instanceof AdView) {
                ((AdView) child).destroy();
            } else if (child instanceof com.facebook.ads.AdView) {
                ((com.facebook.ads.AdView) child).destroy();
            }
        }
    }
}
