/*
 * Holds an editing project: the ordered clips, the text, sticker, music and overlay filter lists,
 * the output size, and the audio flags, all Serializable. addUnit creates the four filter lists on
 * first use and then, like removeUnit, calls updateDurations, which writes the summed clip length
 * into each list's baseMediaDuration. updateDurations needs all four lists, so units should go in
 * through addUnit before removeUnit or a direct call. getTotalDuration asks each MediaUnit, while
 * updateDurations and getDurationUpTo use any active trim with a positive length, so the two kinds
 * of sum can differ.
 */
package app.constants;

import android.net.Uri;

import app.project.model.MusicFilterList;
import app.project.model.TextFilterList;
import app.project.model.TrimSettings;
import app.project.model.VideoSize;
import app.project.model.VisualFilterList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Contains all media units and edit settings.
 */
public class MediaUnitsEdit implements Serializable {
    public float size;
    public boolean keepSize;
    public String label;
    /**
     * Because it is transient, Java serialization does not write it, and it comes back null after
     * deserialization.
     */
    public transient Uri uri;
    public String outputPath;
    public int index;
    /**
     * The clips, in order.
     */
    public ArrayList<MediaUnit> units = new ArrayList<>();
    public TextFilterList text;
    public VisualFilterList sticker;
    public MusicFilterList musicFilter;
    public int outWidth;
    public int outHeight;

    public boolean muted = false;
    public VisualFilterList overlay;
    public boolean copyAudio;
    public VideoSize resize;

    public void addUnit(MediaUnit unit) {
        // Only the first unit's media duration goes to these constructors; later units leave the
        // lists as they are, and updateDurations stores the new total instead.
        if (text == null) {
            text = new TextFilterList(unit.media.duration);
        }
        if (sticker == null) {
            sticker = new VisualFilterList(unit.media.duration, true);
        }
        if (musicFilter == null) {
            musicFilter = new MusicFilterList(unit.media.duration);
        }
        if (overlay == null) {
            overlay = new VisualFilterList(unit.media.duration, false);
        }
        units.add(unit);
        updateDurations();
    }

    private String title;

    public String getTitle() {
        return title;
    }

    /**
     * Sums the clips from 0 to startIdx-1, so startIdx must not exceed units.size(). For example,
     * clips of 5000 ms, 9000 ms with an active 3000 ms trim, and 7000 ms give 8000 for startIdx 2.
     */
    public long getDurationUpTo(int startIdx) {
        if (startIdx == 0) {
            return 0;
        }
        long totalDuration = 0;
        for (int i = 1; i <= startIdx; i++) {
            MediaUnit unit = (MediaUnit) units.get(i - 1);
            TrimSettings trim = unit.editInfo == null ? null : unit.editInfo.trim;
            long duration = (trim == null || !trim.active || trim.getLength() <= 0)
                    ? ((i > 0) ? unit.media.duration : 0)
                    : unit.editInfo.trim.getLength();
            totalDuration += duration;
        }
        return totalDuration;
    }

    /**
     * Returns one more than the largest index and never less than 1: indices 3 and 1 give 4, and
     * an empty list or a lone 0 gives 1.
     */
    public int nextUnitIndex() {
        int maxIndex = 1;
        for (int i = 0; i < units.size(); i++) {
            if (maxIndex <= ((MediaUnit) units.get(i)).index) {
                maxIndex = ((MediaUnit) units.get(i)).index + 1;
            }
        }
        return maxIndex;
    }

    /**
     * Relies on MediaUnit.getDuration, which also needs the trim to be open or split, so the
     * result can differ from the value updateDurations stores.
     */
    public long getTotalDuration() {
        long totalDuration = 0;
        for (int i = 0; i < units.size(); i++) {
            totalDuration += ((MediaUnit) units.get(i)).getDuration();
        }
        return totalDuration;
    }

    /**
     * The removal is positional: pos must be in range, later units shift down, and their index
     * fields are not renumbered.
     */
    public void removeUnit(int pos) {
        units.remove(pos);
        updateDurations();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void toggleMute() {
        muted = !muted;
    }

    public void updateDurations() {
        long newDuration = 0;
        for (int i = 0; i < units.size(); i++) {
            MediaUnit unit = (MediaUnit) units.get(i);
            TrimSettings trim = unit.editInfo == null ? null : unit.editInfo.trim;
            // A unit without edit settings, with an inactive trim, or with a trim length of 0 or
            // less counts at its full media duration.
            newDuration += (trim == null || !trim.active || trim.getLength() <= 0)
                    ? unit.media.duration
                    : unit.editInfo.trim.getLength();
        }

        // Use unified base duration for all filters
        sticker.baseMediaDuration = newDuration;
        overlay.baseMediaDuration = newDuration;
        text.baseMediaDuration = newDuration;
        musicFilter.baseMediaDuration = newDuration;
    }


    @Override
    public String toString() {
        // Any exception while building the text, such as one from a unit with null media, falls
        // back to Object's toString.
        try {
            StringBuilder temp = new StringBuilder();
            if (size > 0) {

                temp.append(" Size:")
                        .append(size)
                        .append(" Keep Size:")
                        .append(keepSize ? "YES" : "NO");
            }

            if (resize != null && resize.fixed) {
                temp.append(" RESIZE:")
                        .append(resize.toSize().toString());
            }

            if (text != null && text.textFilters != null && text.textFilters.size() > 0) {
                temp.append(" TEXT:")
                        .append(text.toString());
            }

            if (sticker != null && sticker.visualFilters != null && sticker.visualFilters.size() > 0) {
                temp.append(" Sticker:")
                        .append(sticker.toString());
            }

            if (overlay != null && overlay.visualFilters != null && overlay.visualFilters.size() > 0) {
                temp.append(" Overlay:")
                        .append(overlay.toString());
            }

            if (musicFilter != null && musicFilter.musicFilters != null && musicFilter.musicFilters.size() > 0) {
                temp.append(" MusicFilter:")
                        .append(musicFilter.toString());
            }

            if (copyAudio) {
                temp.append(" COPY AUDIO");
            }
            if (muted) {
                temp.append(" MUTE");
            }
            // Null units are skipped; every other unit adds its media, its edit settings when
            // present, and a line separator.
            Iterator it = units.iterator();
            while (it.hasNext()) {
                MediaUnit unit = (MediaUnit) it.next();
                if (unit != null) {
                    temp.append("EditMediaModelUnit:").append(unit.media.toString());

                    if (unit.editInfo != null) {
                        temp.append(unit.editInfo.toString());
                    }
                    temp.append(System.getProperty("line.separator"));
                }
            }
            return temp.toString();
        } catch (Exception e) {
            return super.toString();
        }
    }
}
