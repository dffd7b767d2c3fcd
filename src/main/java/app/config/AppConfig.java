package app.config;

/**
 * Build-wide switches.
 */
public final class AppConfig {

    /** Extra ffmpeg logging. */
    public static final boolean DEBUG = false;

    /** The ad unit ids are placeholders, so the shared test units are used. */
    public static final boolean USE_TEST_ADS = true;

    /** The app's work folders are dot-prefixed (hidden) unless this is set. */
    public static final boolean visibleDirectories = false;

    /** Unlocks the tools that are otherwise limited to some media types. */
    public static final boolean allFeaturesEnabled = false;

    private AppConfig() {
    }
}
