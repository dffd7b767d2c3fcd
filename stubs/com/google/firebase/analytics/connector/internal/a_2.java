// Stand-in for the analytics connector's checks (no served artifact holds them): plain, called members only.
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

public final class a_2 {

    private a_2() {
    }

    /** Whether an origin may log events or register a listener: a non-empty name. */
    public static boolean f(String origin) {
        return origin != null && !origin.isEmpty();
    }

    /** Whether an event may be logged: a non-empty name. */
    public static boolean c(String eventName, Bundle params) {
        return eventName != null && !eventName.isEmpty();
    }

    /** Whether the origin may log this event: every origin may. */
    public static boolean d(String origin, String eventName, Bundle params) {
        return true;
    }

    /** Last step before an event reaches the SDK: the stand-in adds nothing to it. */
    public static void b(String origin, String eventName, Bundle params) {
    }
}
