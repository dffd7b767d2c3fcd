package app.heartbeat;

import java.util.List;

/** The dates (yyyy-MM-dd, UTC) on which one user agent sent a heartbeat. */
final class HeartbeatEntry {
    private final String userAgent;
    private final List<String> dates;

    HeartbeatEntry(String userAgent, List<String> dates) {
        this.userAgent = userAgent;
        this.dates = dates;
    }

    String getUserAgent() {
        return userAgent;
    }

    List<String> getDates() {
        return dates;
    }
}
