package app.heartbeat;

import com.google.android.gms.tasks.Task;

/** Gives the stored heartbeats as one header value. */
public interface HeartbeatHeaderSource {
    Task getHeartbeatsHeader();
}
