// Stand-in for Facebook Audience Network (not served): plain; every load reports no fill.
// The banner view: an empty frame; with no listener set, its no-fill answer goes nowhere.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }

    @Override
    public void destroy() {
    }
}
