// Stand-in for Google Mobile Ads (not served): plain; every load reports no fill, so the app's fallbacks run.
// Only its class is used, as the key of the network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
