package com.arthenica.mobileffmpeg;

/**
 * <p>Contains details about a generated log.
 */
public class LogMessage {
    /**
     * All fields are final and set once; executionId has no getter and is only readable through
     * toString.
     */
    private final long executionId;
    private final Level level;
    private final String text;

    /**
     * <p>Creates a new object.
     *
     * @param executionId execution id
     * @param level       log level
     * @param text        log text
     */
    public LogMessage(final long executionId, final Level level, final String text) {
        this.executionId = executionId;
        this.level = level;
        this.text = text;
    }

    /**
     * <p>Returns the log level.
     *
     * @return log level
     */
    public Level getLevel() {
        return level;
    }

    /**
     * <p>Returns the log text.
     *
     * @return log text
     */
    public String getText() {
        return text;
    }

    /**
     * The text is wrapped in single quotes, so an empty text shows as text=''.
     */
    @Override
    public String toString() {
        return "LogMessage{" +
                "executionId=" + executionId +
                ", level=" + level +
                ", text='" + text + '\'' +
                '}';
    }

}
