// Stand-in for the analytics connector's per-origin listener wrapper (no served artifact holds it): plain; it holds
// the SDK and the listener it was made for.
package com.google.firebase.analytics.connector.internal;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

import app.analytics.connector.AnalyticsConnector.AnalyticsListener;

public final class f_2 {

    private final AppMeasurementSdk sdk;
    private final AnalyticsListener listener;

    public f_2(AppMeasurementSdk sdk, AnalyticsListener listener) {
        this.sdk = sdk;
        this.listener = listener;
    }
}
