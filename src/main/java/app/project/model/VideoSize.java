/*
 * Stores an output width and height with a fixed flag, built from an IntSize and convertible back
 * to one.
 */
package app.project.model;

import app.constants.IntSize;
import java.io.Serializable;

public class VideoSize implements Serializable {


    public int width, height;
    public boolean fixed = false;

    /**
     * The IntSize must be non-null, since its width and height are read directly.
     */
    public VideoSize(IntSize intSize) {
        this.width = intSize.width;
        this.height = intSize.height;
    }

    public void copyTo(VideoSize teamplateCopy) {
        if (teamplateCopy == null)
            teamplateCopy = new VideoSize(new IntSize(this.width, this.height));
        teamplateCopy.fixed = this.fixed;
        teamplateCopy.height = this.height;
        teamplateCopy.width = this.width;
    }

    /**
     * Builds a new IntSize on each call from the current width and height.
     */
    public IntSize toSize() {
        return new IntSize(width, height);
    }
}
