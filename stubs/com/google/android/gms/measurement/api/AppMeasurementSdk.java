// Stand-in for the measurement SDK's AppMeasurementSdk (no served artifact holds it): plain, called members only;
// events go to logcat, nothing is sent anywhere.
package com.google.android.gms.measurement.api;

import android.os.Bundle;
import android.util.Log;

public class AppMeasurementSdk {

    private boolean measurementEnabled = true;

    public void logEvent(String origin, String name, Bundle params) {
        if (measurementEnabled) {
            Log.d("AppMeasurementSdk", origin + " " + name + " " + params);
        }
    }

    public void setMeasurementEnabled(boolean enabled) {
        measurementEnabled = enabled;
    }
}
