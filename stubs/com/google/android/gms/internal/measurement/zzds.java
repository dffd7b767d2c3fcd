// Stand-in for the measurement SDK's internal client (no served artifact holds it): plain, called members only;
// zza(..) gives the one client, zzb() its AppMeasurementSdk.
package com.google.android.gms.internal.measurement;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

public class zzds {

    private static zzds instance;

    private final AppMeasurementSdk sdk = new AppMeasurementSdk();

    public static synchronized zzds zza(Context context, String appId, String origin, String appInstanceId, Bundle parameters) {
        if (instance == null) {
            instance = new zzds();
        }
        return instance;
    }

    public AppMeasurementSdk zzb() {
        return sdk;
    }
}
