// Stand-in for mobile-ffmpeg's Level (the library is not served): the av_log levels the log lines carry.
package com.arthenica.mobileffmpeg;

public enum Level {
    AV_LOG_QUIET("quiet"),
    AV_LOG_PANIC("panic"),
    AV_LOG_FATAL("fatal"),
    AV_LOG_ERROR("error"),
    AV_LOG_WARNING("warning"),
    AV_LOG_INFO("info"),
    AV_LOG_VERBOSE("verbose"),
    AV_LOG_DEBUG("debug"),
    AV_LOG_TRACE("trace");

    /** The tag ffmpeg prints with -loglevel level+... */
    private final String tag;

    Level(String tag) {
        this.tag = tag;
    }

    /** The level of a printed tag, or null for an unknown one. */
    static Level fromTag(String tag) {
        for (Level level : values()) {
            if (level.tag.equals(tag)) {
                return level;
            }
        }
        return null;
    }
}
