/*
 * Keeps a project's music entries along with shared volume, fade and display values, and hands out
 * new MusicFilter objects with unused ids. createMusicFilter does not add its result to the list,
 * so the caller must add it for later ids to move past it.
 */
package app.project.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MusicFilterList implements Serializable {

    public int displayWidth, displayHeight;
    public float videoVolume, audioVolume;
    public boolean fadeMusic = false;
    public ArrayList<MusicFilter> musicFilters;
    public long baseMediaDuration;

    public MusicFilterList(long baseMediaDuration) {
        this.baseMediaDuration = baseMediaDuration;
        this.musicFilters = new ArrayList<MusicFilter>();
    }

    /**
     * Scans for the largest id, starting from 0, and adds one. An empty list gives 1, and ids 3
     * and 7 give 8. Because the scan starts at 0, the result is never below 1.
     */
    public MusicFilter createMusicFilter() {
        int newFilterId = 0;
        for (int index = 0; index < this.musicFilters.size(); index++) {
            if (((MusicFilter) this.musicFilters.get(index)).id > newFilterId) {
                newFilterId = ((MusicFilter) this.musicFilters.get(index)).id;
            }
        }
        return new MusicFilter(++newFilterId);
    }

    public String toString() {
        try {
            StringBuilder sb = new StringBuilder();
            // A null or empty list yields an empty string rather than a header.
            if (musicFilters != null && musicFilters.size() > 0) {
                sb.append("MusicFilters size=" + musicFilters.size() + " BaseMediaDuration=" + baseMediaDuration + " VideoVolume=" + videoVolume + " AudioVolume=" + audioVolume + " FadeMusic=" + fadeMusic + System.getProperty("line.separator"));
                for (MusicFilter filter : (ArrayList<MusicFilter>) musicFilters) {
                    sb.append(filter.toString() + System.getProperty("line.separator"));
                }
            }
            return sb.toString();
        } catch (Exception ex) {
            return super.toString();
        }
    }
}
