/*
 * Keeps a project's sticker overlays with the display size and base media duration. It creates new
 * image stickers with ids and full-length time ranges, and reports whether any sticker brings
 * sound. The sticker type decides both which class is created and which entries hasAnyAudioStream
 * checks. createFilter does not add its result, so the caller must add it for later ids to
 * advance.
 */
package app.project.model;

import app.constants.EditorConstants;
import app.sticker.ImageStickerModel;
import model.ResumableRequest;
import app.sticker.StickerModel;
import model.TimeRange;
import media.MediaInfo;
import java.io.Serializable;
import java.util.ArrayList;

public class VisualFilterList implements Serializable {

    public int displayWidth, displayHeight;
    public ArrayList<StickerModel> visualFilters;
    public long baseMediaDuration;
    /**
     * Chooses the id base in createFilter: 3000 when true, 4000 when false.
     */
    private final boolean shortFormat;

    public VisualFilterList(long baseMediaDuration, boolean shortFormat) {
        this.baseMediaDuration = baseMediaDuration;
        this.shortFormat = shortFormat;
        this.visualFilters = new ArrayList<>();
    }

    /**
     * Uses the same id rule as text overlays: the largest id excess over the base, plus 1. An
     * empty short-format list gives 3001, and ids 4001 and 4003 in long format give 4004. Every
     * entry is cast to ImageStickerModel during the scan.
     */
    public ImageStickerModel createFilter(int type) {

        int startTime = shortFormat ? 3000 : 4000;
        int durationTime = 0;
        for (int i = 0; i < this.visualFilters.size(); i++) {
            if (((ImageStickerModel) this.visualFilters.get(i)).id - startTime > durationTime) {
                durationTime = ((ImageStickerModel) this.visualFilters.get(i)).id - startTime;
            }
        }
        long maxDuration = baseMediaDuration;
        // The AD_TYPE_BANNER_ALT type gets a ResumableRequest, the class hasAnyAudioStream later
        // casts to when it reads the muted flag. Every other type gets a plain ImageStickerModel.
        ImageStickerModel newFilter = type == EditorConstants.AD_TYPE_BANNER_ALT ? new ResumableRequest() : new ImageStickerModel();
        newFilter.id = startTime + durationTime + 1;
        newFilter.timeRange = new TimeRange();
        newFilter.timeRange.start = 0;
        // The time range spans the whole base media, from 0 to baseMediaDuration.
        newFilter.timeRange.end = maxDuration;
        return newFilter;

    }

    /**
     * Returns true at the first AD_TYPE_BANNER_ALT entry whose media has audio and which is not
     * muted. Entries of other types are skipped, and an empty list gives false.
     */
    public boolean hasAnyAudioStream() {
        for (StickerModel filter2 : (ArrayList<StickerModel>) visualFilters) {
            if (filter2.type == EditorConstants.AD_TYPE_BANNER_ALT) {
                MediaInfo m = (MediaInfo) filter2.media;
                if (m.hasAudio && !((ResumableRequest) filter2).muted) {
                    return true;
                }
            }
        }
        return false;
    }

    public String toString() {
        try {
            StringBuilder sb = new StringBuilder();
            if (visualFilters != null && visualFilters.size() > 0) {
                // The header calls hasAnyAudioStream, so an exception from its casts lands in the
                // catch and returns the default text.
                sb.append("VisualFilter size=" + visualFilters.size() + " BaseMediaDuration=" + baseMediaDuration + " HasAnyAudioStream=" + hasAnyAudioStream() + " DisplayWidth=" + displayWidth + " DisplayHeight=" + displayHeight + System.getProperty("line.separator"));
                for (StickerModel filter : (ArrayList<StickerModel>) visualFilters) {
                    sb.append(" Rotation=" + filter.rotation + " Duration=" + filter.timeRange.start + " - " + filter.timeRange.end);
                    if (filter.animation != null) {
                        sb.append(" Movement=" + filter.animation.toString());
                    }
                    if (filter.position != null) {
                        sb.append(" Location=" + filter.position.toString());
                    }
                    if (filter.size != null) {
                        sb.append(" Resolution=" + filter.size.toString());
                    }
                    sb.append(System.getProperty("line.separator"));
                }
            }
            return sb.toString();
        } catch (Exception ex) {
            return super.toString();
        }
    }
}
