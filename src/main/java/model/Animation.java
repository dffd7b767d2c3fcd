package model;

import app.constants.EditorConstants.ScrollModes;
import app.constants.IntSize;

import java.io.Serializable;

/**
 * The motion of a sticker or text: its scroll mode (one of EditorConstants.ScrollModes), when it
 * starts and how long it lasts, and its resting position on the preview.
 */
public class Animation implements Serializable {

    public String mode;

    /**
     * The style set by setMode; the scroll mode itself stays in mode.
     */
    public String style;

    public long startTime;
    public long offset;
    private long duration;

    /**
     * Resting position (x in width, y in height).
     */
    private IntSize position;

    /**
     * Size of the moving content.
     */
    public IntSize size;

    /**
     * Size of the sticker, the start offset of a scroll.
     */
    public IntSize origin;

    /**
     * Distance travelled over the whole duration.
     */
    public float scale;

    public Animation(String mode) {
        this.mode = mode;
    }

    public Animation(String mode, long startTime, long duration) {
        this.mode = mode;
        this.startTime = startTime;
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMode(String style) {
        this.style = style;
    }

    public IntSize getPosition() {
        return position;
    }

    /**
     * Takes the resting position and the parent's size: a horizontal scroll travels the parent's
     * width, a vertical one its height.
     */
    public void updateLayout(IntSize position, int parentWidth, int parentHeight) {
        this.position = position;
        boolean vertical = ScrollModes.TOP_TO_BOTTOM.equals(mode) || ScrollModes.BOTTOM_TO_TOP.equals(mode);
        this.scale = vertical ? parentHeight : parentWidth;
    }

    /**
     * Keeps the position inside the parent and makes it the resting position.
     */
    public void clampPosition(IntSize position, int parentWidth, int parentHeight) {
        position.width = Math.max(0, Math.min(position.width, parentWidth));
        position.height = Math.max(0, Math.min(position.height, parentHeight));
        this.position = position;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Animation)) return false;
        Animation other = (Animation) o;
        return startTime == other.startTime && duration == other.duration
                && (mode == null ? other.mode == null : mode.equals(other.mode));
    }

    @Override
    public int hashCode() {
        return 31 * (31 * (mode != null ? mode.hashCode() : 0) + Long.hashCode(startTime)) + Long.hashCode(duration);
    }

    @Override
    public String toString() {
        return mode + ":" + startTime + ":" + duration;
    }
}
