/*
 * Holds one clip's media, its edit settings and an optional rectangle. It can deep-copy itself
 * into another unit, compute its playing length and report whether any edit applies.
 */
package app.constants;

import media.MediaInfo;

import app.project.model.ClipEditSettings;
import app.project.model.TrimSettings;
import app.util.AppUtils;

import java.io.Serializable;

/**
 * Represents a single media clip and its edit/trim state.
 */
public class MediaUnit implements Serializable {

    public int index;
    public MediaInfo media;
    public ClipEditSettings editInfo;
    public FloatRect trim;

    /**
     * this.media must be non-null because copy() is called on it. An existing editInfo in dest is
     * reused and overwritten; only when dest has none is a new one built from dest's fresh media
     * copy.
     */
    public void copyTo(MediaUnit dest) {
        dest.index = this.index;
        dest.media = this.media.copy();
        if (this.editInfo != null) {
            if (dest.editInfo == null) {
                dest.editInfo = new ClipEditSettings(dest.media);
            }
            this.editInfo.copyTo(dest.editInfo);
        } else {
            dest.editInfo = null;
        }
        if (this.trim != null) {
            dest.trim = new FloatRect(this.trim.left, this.trim.top, this.trim.right, this.trim.bottom);
        }
    }

    public long getDuration() {
        ClipEditSettings clipEditSettings = this.editInfo;
        if (clipEditSettings != null) {
            TrimSettings trimSettings = clipEditSettings.trim;
            // A 10000 ms clip with an active trim of 4000 ms that is open or split returns 4000;
            // with an inactive trim it returns 10000.
            if (trimSettings != null && trimSettings.active && (this.editInfo.trim.isTrimOpen(this.media.duration) || this.editInfo.trim.hasSplitRanges())) {
                return this.editInfo.trim.getLength();
            }
        }
        return this.media.duration;
    }

    /**
     * @return true if any edit changes exist for this media
     */
    public boolean hasEdits() {
        // editInfo is read without a null check, so it must be set. The checks return at the first
        // edit found, and only a positive rotation or a speed other than exactly 1 counts.
        ClipEditSettings editInfo = this.editInfo;
        if (editInfo.blur != null && editInfo.blur.enabled) {
            return true;
        }
        if (editInfo.crop != null && editInfo.crop.cropEnabled) {
            return true;
        }
        if (editInfo.rotation > 0) {
            return true;
        }
        if (editInfo.enhance != null && editInfo.enhance.applied) {
            return true;
        }
        if (editInfo.speed != 1) {
            return true;
        }
        if (editInfo.reversed) {
            return true;
        }
        if (editInfo.trim != null && editInfo.trim.active) {
            return true;
        }
        if (editInfo.getBackground() != null &&
                editInfo.getBackground().isCustomAspectRatio) {
            // A custom ratio counts only when it differs from the media's own ratio string, so
            // choosing the native ratio is not an edit.
            if (editInfo.getBackground().getAspectRatio() != null) {
                return !editInfo.getBackground().getAspectRatio().equals(AppUtils.getAspectRatioString(media));
            }
        }
        return false;
    }
}
