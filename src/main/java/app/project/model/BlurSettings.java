/*
 * Holds a clip's blur options: intensity, type, solid flag, rectangle, mask and the time window
 * the blur covers. copyTo transfers the scalar fields only, and toString appends the rectangle's
 * text.
 */
package app.project.model;

import app.constants.FloatRect;
import java.io.Serializable;

public class BlurSettings implements Serializable {

    public boolean blurSolid = true;
    public int blurIntensity = 4, blurType = 111;
    public FloatRect blurRectangle, blurMask;
    public long startTime, endTime;
    public boolean enabled = false;

    /**
     * The target must be non-null; its blurRectangle and blurMask keep their own values.
     */
    public void copyTo(BlurSettings copy) {
        copy.startTime = this.startTime;
        copy.endTime = this.endTime;
        copy.blurIntensity = this.blurIntensity;
        copy.enabled = this.enabled;
        copy.blurSolid = this.blurSolid;
        copy.blurType = this.blurType;
    }

    public String toString() {
        // If blurRectangle is null, the call on it throws and the catch returns Object's default
        // text.
        try {
            return
                    " BlurIntensity=" +
                            blurIntensity +
                            " BlurType=" +
                            blurType +
                            " StartTime=" +
                            startTime +
                            " EndTime=" +
                            endTime +
                            " BlurRectangle=" +
                            blurRectangle.toString();
        } catch (Exception ex) {
            return super.toString();
        }
    }
}
