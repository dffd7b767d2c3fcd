// Stand-in for Google Mobile Ads (not served): plain; every load reports no fill, so the app's fallbacks run.
// No native ad is ever loaded; the type is what the app holds.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {

    public abstract void destroy();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
