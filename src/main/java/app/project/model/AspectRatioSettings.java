/*
 * Holds a clip's background aspect-ratio choice as a "W:H" string, together with a custom-ratio
 * text and media aspect numbers. Numeric width, height and ratio are derived by parsing that
 * string. copyTo moves every field onto another instance, and isCustomAspectRatio() tests the
 * string against a fixed list of preset ratios.
 */
package app.project.model;

import app.constants.IntSize;
import java.io.Serializable;

public class AspectRatioSettings implements Serializable {

    public String label;
    public int backgroundType, mediaAspectX, mediaAspectY;
    public boolean isCustomAspectRatio = false;
    /**
     * aspectRatio is expected in "W:H" form, because the width and height getters split it on the
     * colon.
     */
    private String aspectRatio, customRatioText;

    /**
     * Copies all seven fields; a null target is ignored.
     */
    public void copyTo(AspectRatioSettings copy) {
        if (copy != null) {
            copy.backgroundType = this.backgroundType;
            copy.label = this.label;
            copy.aspectRatio = this.aspectRatio;
            copy.isCustomAspectRatio = this.isCustomAspectRatio;
            copy.customRatioText = this.customRatioText;
            copy.mediaAspectX = this.mediaAspectX;
            copy.mediaAspectY = this.mediaAspectY;
        }
    }

    public String getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(String mAspectRatio) {
        this.aspectRatio = mAspectRatio;
    }

    /**
     * Divides in double before narrowing, so "16:9" gives about 1.778. A null or empty ratio makes
     * both parts 0, and 0 / 0.0 yields NaN.
     */
    public float getRatioValue() {
        return (float) (getRatioWidth() * 1.0 / getRatioHeight());
    }

    /**
     * Takes the trimmed text before the first colon as an int; a null or empty string gives 0.
     */
    public int getRatioWidth() {
        return aspectRatio != null && aspectRatio.length() > 0 ? Integer.parseInt(aspectRatio.split(":")[0].trim()) : 0;
    }

    /**
     * Same parsing as getRatioWidth, but takes the part after the colon.
     */
    public int getRatioHeight() {
        return aspectRatio != null && aspectRatio.length() > 0 ? Integer.parseInt(aspectRatio.split(":")[1].trim()) : 0;
    }

    public String getCustomRatioText() {
        return customRatioText;
    }

    /**
     * True when the string matches none of the ten preset ratios, so "5:4" counts as custom. This
     * reads the string, unlike the public field of the same name.
     */
    public boolean isCustomAspectRatio() {
        String mAspectRatio = getAspectRatio();
        return !mAspectRatio.equals("1:1")
                && !mAspectRatio.equals("4:5")
                && !mAspectRatio.equals("16:9")
                && !mAspectRatio.equals("9:16")
                && !mAspectRatio.equals("3:4")
                && !mAspectRatio.equals("4:3")
                && !mAspectRatio.equals("2:3")
                && !mAspectRatio.equals("3:2")
                && !mAspectRatio.equals("2:1")
                && !mAspectRatio.equals("1:2");
    }

    /**
     * Builds "width:height" text, so 1080 by 1920 gives "1080:1920"; a null size leaves the
     * previous text in place.
     */
    public void setCustomSize(IntSize size) {
        if (size != null) {
            customRatioText = size.width + ":" + size.height;
        }
    }

    public String toString() {
        // Any exception while building the text falls back to Object's default form.
        try {
            return "MediaAspectX=" +
                    mediaAspectX +
                    " MediaAspectY=" +
                    mediaAspectY +
                    " AspectRatio=" +
                    aspectRatio +
                    " BackgroundType=" +
                    backgroundType +
                    " isCustomAspectRatio=" +
                    isCustomAspectRatio() + (customRatioText == null ? "" : customRatioText);
        } catch (Exception ex) {
            return super.toString();
        }
    }
}
