// Stand-in for Facebook Audience Network (not served): plain; every load reports no fill.
// No ad is ever loaded, and the app renders only a loaded one.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public final class NativeBannerAdView {

    private NativeBannerAdView() {
    }

    public static View render(Context context, NativeBannerAd nativeBannerAd, Type type) {
        throw new IllegalStateException("No ad loaded");
    }

    public enum Type {
        HEIGHT_100
    }
}
