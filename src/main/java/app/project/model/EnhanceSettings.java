/*
 * Holds colour-adjustment values plus a flag saying whether they were applied. There are four
 * float gains, initialised from EditorConstants toggles, and four integer levels. copyTo copies
 * all nine fields to a non-null target.
 */
package app.project.model;

import app.constants.EditorConstants;
import java.io.Serializable;

public class EnhanceSettings implements Serializable {

    public float redGain = EditorConstants.Toggles.BRIGHTNESS, greenGain = EditorConstants.Toggles.SATURATION, blueGain = EditorConstants.Toggles.CONTRAST, alphaGain = EditorConstants.Toggles.GAMMA;
    /**
     * The integer levels default to 50, 100, 50 and 75; toString does not print them.
     */
    public int lightness = 50, warmth = 100, saturation = 50, vignette = 75;

    public boolean applied = false;

    public void copyTo(EnhanceSettings copy) {
        if (copy != null) {
            copy.redGain = this.redGain;
            copy.greenGain = this.greenGain;
            copy.blueGain = this.blueGain;
            copy.alphaGain = this.alphaGain;

            copy.lightness = this.lightness;
            copy.warmth = this.warmth;
            copy.saturation = this.saturation;
            copy.vignette = this.vignette;

            copy.applied = this.applied;
        }
    }

    public String toString() {
        try {
            // The gains print in red, blue, alpha, green order, as "Applied->N r:b:a:g".
            return "Applied->" + (applied ? "Y" : "N") +
                    " " +
                    redGain +
                    ":" +
                    blueGain +
                    ":" +
                    alphaGain +
                    ":" +
                    greenGain;
        } catch (Exception ex) {
            return super.toString();
        }
    }
}
