/*
 * Keeps a project's text overlays with the display size and base media duration, and builds new
 * overlays with default content, timing and style. createTextFilter derives the new id from those
 * already in the list but does not add the item, so the caller must add it for the next id to move
 * on. toString writes a header line, then one line per overlay.
 */
package app.project.model;

import app.constants.EditorConstants;
import app.overlay.OverlayItem;
import text.TextStyle;
import media.MediaInfo;
import model.TimeRange;
import fonts.FontLoader;
import java.io.Serializable;
import java.util.ArrayList;

public class TextFilterList implements Serializable {

    public int displayWidth, displayHeight;
    public ArrayList<OverlayItem> textFilters;
    public long baseMediaDuration;


    public TextFilterList(long baseMediaDuration) {
        this.baseMediaDuration = baseMediaDuration;
        this.textFilters = new ArrayList<OverlayItem>();
    }

    /**
     * New text overlays take ids above 2000. The loop finds the largest amount by which any
     * existing id exceeds 2000, and the new id is 2000 plus that amount plus 1. An empty list
     * gives 2001, and ids 2001 and 2004 give 2005. Ids at or below 2000 leave the offset at 0.
     */
    public OverlayItem createTextFilter() {

        int startTime = 2000;
        int durationTime = 0;
        for (int i = 0; i < this.textFilters.size(); i++) {
            if (((OverlayItem) this.textFilters.get(i)).id - startTime > durationTime) {
                durationTime = ((OverlayItem) this.textFilters.get(i)).id - startTime;
            }
        }
        long maxDuration = baseMediaDuration;
        OverlayItem newFilter = new OverlayItem();
        newFilter.type = EditorConstants.REQUEST_CODE_L;
        // The media entry has an empty path and uses the same type code as the overlay.
        newFilter.media = new MediaInfo("", EditorConstants.REQUEST_CODE_L);
        newFilter.setText("");
        newFilter.id = startTime + durationTime + 1;
        // Both the duration and the time range span the whole base media, from 0 to
        // baseMediaDuration.
        newFilter.duration = this.baseMediaDuration;
        newFilter.timeRange = new TimeRange();
        newFilter.timeRange.start = 0;
        newFilter.timeRange.end = maxDuration;
        TextStyle newTextStyle = new TextStyle();
        // opaque black
        newTextStyle.setTextColor(-16777216);
        newTextStyle.setTextSize(18.0F);
        // The default style is size-18 text in the font that FontLoader reports as its default.
        newTextStyle.setFontName(FontLoader.getDefaultFont());
        newFilter.setStyle(newTextStyle);
        return newFilter;
    }

    public String toString() {
        try {
            StringBuilder sb = new StringBuilder();
            if (textFilters != null && textFilters.size() > 0) {
                sb.append("TextFilter size=" + textFilters.size() + " BaseMediaDuration=" + baseMediaDuration + " DisplayWidth=" + displayWidth + " DisplayHeight=" + displayHeight + System.getProperty("line.separator"));
                for (OverlayItem overlayItem : (ArrayList<OverlayItem>) textFilters) {
                    // If an overlay's style or time range is null, the exception lands in the
                    // catch below, which returns Object's default text.
                    sb.append("Text=" + overlayItem.getText() + " Font=" + overlayItem.getStyle().toString() + " Rotation=" + overlayItem.rotation + " Duration=" + overlayItem.timeRange.start + " - " + overlayItem.timeRange.end);
                    if (overlayItem.animation != null) {
                        sb.append(" Movement=" + overlayItem.animation.toString());
                    }
                    if (overlayItem.position != null) {
                        sb.append(" Location=" + overlayItem.position.toString());
                    }
                    if (overlayItem.size != null) {
                        sb.append(" Resolution=" + overlayItem.size.toString());
                    }
                    // Each overlay ends its own line, so the output reads one entry per line.
                    sb.append(System.getProperty("line.separator"));
                }
            }
            return sb.toString();
        } catch (Exception ex) {
            return super.toString();
        }
    }
}
