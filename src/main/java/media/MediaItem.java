package media;

import java.io.Serializable;

/**
 * An item of the gallery or of an audio list: a file with its id, title, media type and duration.
 * Items travel in Intents and preference lists, so they are Serializable.
 */
public class MediaItem implements Serializable {

    public long id;
    public String path;
    public String title;
    public int mediaType;

    /**
     * Duration in milliseconds.
     */
    public long duration;
    public long fileSize;
    public long bitrate;

    /**
     * A header row of a list, not a file.
     */
    public boolean isHeader;

    /**
     * Key that identifies the item in a recent list when the path does not.
     */
    public String altKey;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Two items are equal when they have the same id and path.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MediaItem)) return false;
        MediaItem other = (MediaItem) o;
        return id == other.id && (path == null ? other.path == null : path.equals(other.path));
    }

    @Override
    public int hashCode() {
        return 31 * Long.hashCode(id) + (path != null ? path.hashCode() : 0);
    }
}
