package app.metadata;

/**
 * Metadata about the app's user that the diagnostics hold.
 */
public class UserMetadata {
}
