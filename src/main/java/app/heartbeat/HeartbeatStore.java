/*
 * Keeps heartbeats in a private SharedPreferences file named for each application id, with at most
 * one heartbeat per UTC day over all user agents, and returns them grouped by agent. Every method
 * is synchronized on the instance, so the check and write in storeHeartbeat cannot interleave with
 * a read or a clear on the same store.
 */
package app.heartbeat;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Heartbeats kept in shared preferences, one per day: the key is the user agent, the value the
 * set of dates it sent a heartbeat on.
 */
final class HeartbeatStore {
    private final SharedPreferences preferences;

    HeartbeatStore(Context context, String applicationId) {
        this.preferences = context.getSharedPreferences("heartbeats." + applicationId, Context.MODE_PRIVATE);
    }

    synchronized void storeHeartbeat(long millis, String userAgent) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // For example, millis 0 gives "1970-01-01" whatever the device time zone.
        String date = format.format(new Date(millis));
        // If any agent already has today's date, nothing is written. This is what keeps it to one
        // heartbeat per day overall.
        for (Object dates : preferences.getAll().values()) {
            if (((Set) dates).contains(date)) {
                return;
            }
        }
        // The set from getStringSet is copied before it is changed, because Android requires that
        // set to be left unmodified.
        Set<String> dates = new HashSet<>(preferences.getStringSet(userAgent, new HashSet<>()));
        dates.add(date);
        preferences.edit().putStringSet(userAgent, dates).commit();
    }

    synchronized List<HeartbeatEntry> getHeartbeats() {
        List<HeartbeatEntry> entries = new ArrayList<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            List<String> dates = new ArrayList<>((Set<String>) entry.getValue());
            // Dates in yyyy-MM-dd form sort by time when sorted as strings.
            dates.sort(null);
            entries.add(new HeartbeatEntry(entry.getKey(), dates));
        }
        return entries;
    }

    synchronized void clearHeartbeats() {
        preferences.edit().clear().commit();
    }
}
