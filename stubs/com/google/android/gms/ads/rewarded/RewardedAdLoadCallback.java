// Stand-in for Google Mobile Ads (not served): plain; every load reports no fill, so the app's fallbacks run.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {

    public void onAdLoaded(RewardedAd rewardedAd) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
