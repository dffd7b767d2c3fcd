package app.heartbeat;

/** A registered source of heartbeats; while none is registered, no heartbeat is recorded. */
public interface HeartbeatSource {
}
