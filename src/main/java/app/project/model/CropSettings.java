/*
 * Pairs a crop rectangle with an on/off flag. copyTo passes the flag across and lets the
 * rectangle's own copyTo write into the target's existing rectangle.
 */
package app.project.model;

import crop.ClipSettings;
import java.io.Serializable;

public class CropSettings implements Serializable {

    public ClipSettings cropRect = new ClipSettings();
    public boolean cropEnabled;

    public void copyTo(CropSettings copy) {
        copy.cropEnabled = this.cropEnabled;
        if (this.cropRect != null) {
            this.cropRect.copyTo(copy.cropRect);
        }
    }
}
