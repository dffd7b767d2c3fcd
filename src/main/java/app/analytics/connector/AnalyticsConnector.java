package app.analytics.connector;

import android.os.Bundle;

/** Logs analytics events and lets one listener per origin receive the SDK's callbacks. */
public interface AnalyticsConnector {

    /** Returns null when the origin is not accepted or already has a listener. */
    Registration registerListener(String origin, AnalyticsListener listener);

    void logEvent(String origin, String eventName, Bundle params);

    /** Handle of a registered listener. */
    interface Registration {
        /** Removes the listener, so the origin can be registered again. */
        void unregister();
    }

    /** Receives the measurement SDK's callbacks for its origin. */
    interface AnalyticsListener {
    }
}
