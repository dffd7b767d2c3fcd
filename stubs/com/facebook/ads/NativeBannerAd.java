// Stand-in for Facebook Audience Network (not served): plain; every load reports no fill.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeBannerAd implements Ad {

    public NativeBannerAd(Context context, String placementId) {
    }

    /**
     * Always false; Audience Network's turns true after a successful load.
     */
    public boolean isAdLoaded() {
        return false;
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadAdConfig config) {
        if (config.listener != null) {
            // No request is made; onError follows on the main thread.
            new Handler(Looper.getMainLooper()).post(() -> config.listener.onError(this, AdError.NO_FILL));
        }
    }

    @Override
    public void destroy() {
    }

    public static final class LoadAdConfig {

        private final NativeAdListener listener;

        private LoadAdConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }

    public static final class LoadConfigBuilder {

        private NativeAdListener listener;

        private LoadConfigBuilder() {
        }

        public LoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        /** build. */
        public LoadAdConfig build_2() {
            return new LoadAdConfig(listener);
        }
    }
}
