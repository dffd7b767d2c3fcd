// Stand-in for Google Mobile Ads (not served): plain; every load reports no fill, so the app's fallbacks run.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
