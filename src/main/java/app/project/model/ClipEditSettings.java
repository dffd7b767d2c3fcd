/*
 * Gathers every per-clip edit into one serializable object: trim, crop, blur, enhance, background
 * aspect ratio, rotation, reversal and speed. The constructor builds each sub-setting, and copyTo
 * deep-copies by calling each sub-setting's own copyTo. isTrimActive both reports the trim state
 * and normalizes it. toString lists only the edits that differ from their defaults.
 */
package app.project.model;

import media.MediaInfo;
import java.io.Serializable;

public class ClipEditSettings implements Serializable {

    public TrimSettings trim;
    public CropSettings crop;
    public BlurSettings blur;
    public EnhanceSettings enhance;
    public int rotation;
    public boolean reversed;
    /**
     * A speed of 1 means normal playback; toString prints speed only when it differs from 1.
     */
    public float speed = 1;
    private AspectRatioSettings background;

    /**
     * With a media item, the blur window starts out covering the whole clip, from 0 to its
     * duration; with null, both blur times stay 0.
     */
    public ClipEditSettings(MediaInfo forceMediaItem) {
        this.trim = new TrimSettings();
        this.crop = new CropSettings();
        this.blur = new BlurSettings();
        this.enhance = new EnhanceSettings();
        this.background = new AspectRatioSettings();
        if (forceMediaItem != null) {
            this.blur.startTime = 0;
            this.blur.endTime = forceMediaItem.duration;
        }
    }


    /**
     * For each sub-setting that the source has, the target gets a fresh instance if it lacks one,
     * and the values are copied into it. Where the source's sub-setting is null, the target's is
     * set to null, so both objects end with the same shape. A null copy is ignored.
     */
    public void copyTo(ClipEditSettings copy) {
        if (copy != null) {
            copy.rotation = this.rotation;
            copy.reversed = this.reversed;
            copy.speed = this.speed;
            if (this.trim != null) {
                if (copy.trim == null)
                    copy.trim = new TrimSettings();
                this.trim.copyTo(copy.trim);
            } else {
                copy.trim = null;
            }
            if (this.crop != null) {
                if (copy.crop == null)
                    copy.crop = new CropSettings();
                this.crop.copyTo(copy.crop);
            } else {
                copy.crop = null;
            }

            if (this.blur != null) {
                if (copy.blur == null)
                    copy.blur = new BlurSettings();
                this.blur.copyTo(copy.blur);
            } else {
                copy.blur = null;
            }

            if (this.enhance != null) {
                if (copy.enhance == null)
                    copy.enhance = new EnhanceSettings();
                this.enhance.copyTo(copy.enhance);
            } else {
                copy.enhance = null;
            }

            if (this.background != null) {
                if (copy.background == null)
                    copy.background = new AspectRatioSettings();
                this.background.copyTo(copy.background);
            } else {
                copy.background = null;
            }
        }
    }

    public void toggleReversed() {
        this.reversed = !this.reversed;
    }

    public AspectRatioSettings getBackground() {
        return background;
    }

    /**
     * Cycles 0, 90, 180, 270 and back to 0; a value outside this cycle just grows by 90.
     */
    public void rotate90() {
        if (rotation == 270) {
            rotation = 0;
        } else {
            rotation += 90;
        }
    }

    public void setBackground(AspectRatioSettings newBackground) {
        background = newBackground;
    }

    /**
     * Has a side effect: an active trim is switched off when its length is 0 or equals the video
     * duration. With long values, a difference of at most 0.5 means the two are equal. For
     * example, a 10000 trim on a 10000 clip is cleared and the method returns false. A null trim
     * gives false.
     */
    public boolean isTrimActive(long videoDuration) {
        if (trim != null) {
            if (trim.active && ((trim.getLength() == 0) || (Math.abs(videoDuration - trim.getLength()) <= 0.5))) {
                trim.active = false;
            }
            return trim.active;
        }
        return false;
    }

    public String toString() {
        try {
            StringBuilder sb = new StringBuilder();
            if (trim != null && trim.active) {
                sb.append(" TRIM:");
                sb.append(trim.getLength());
            }
            // Reads the public field isCustomAspectRatio, not the method, so the background is
            // printed only when that flag was set.
            if (getBackground() != null && getBackground().isCustomAspectRatio) {
                sb.append(" Background:");
                sb.append(getBackground().toString());
            }
            // A crop is listed only when it is enabled and has a rectangle whose ratioId is
            // non-zero.
            if (crop != null && crop.cropEnabled && crop.cropRect != null && crop.cropRect.ratioId != 0) {
                sb.append(" CROP:");
                sb.append(crop.cropRect.toString());
            }
            if (rotation > 0) {
                sb.append(" ROTATION:");
                sb.append(rotation);
            }
            if (blur != null && blur.enabled) {
                sb.append(" BLUR:");
                sb.append(blur.blurSolid ? "S" : "N");
                sb.append(blur.toString());
            }
            if (speed != 1) {
                sb.append(" SPEED:");
                sb.append(speed);
            }
            if (enhance != null && enhance.applied) {
                sb.append(" Enhance:");
                sb.append(enhance.toString());
            }

            return sb.toString();
        } catch (Exception ex) {
            return super.toString();
        }
    }
}
