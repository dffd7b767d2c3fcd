package media;

/**
 * A video or image item: the gallery item with its dimensions, rotation and streams.
 */
public class MediaInfo extends MediaItem {

    public int width;
    public int height;

    /**
     * Rotation in degrees (0, 90, 180 or 270).
     */
    public int rotation;

    /**
     * The resolution as text, "WIDTHxHEIGHT".
     */
    public String resolutionText;

    /**
     * MediaStore DATE_MODIFIED, in seconds.
     */
    public long dateModified;

    public boolean hasAudio;
    public boolean hasVideoStream;
    public boolean muted;
    public boolean metadataLoaded;

    public MediaInfo(String title, String path, long id, int mediaType) {
        this.title = title;
        this.path = path;
        this.id = id;
        this.mediaType = mediaType;
    }

    public MediaInfo(String path, int mediaType) {
        this.path = path;
        this.mediaType = mediaType;
    }

    /**
     * Stores the text and, when it reads "WIDTHxHEIGHT", the width and height.
     */
    public void updateResolution(String text) {
        resolutionText = text;
        if (text == null) return;
        String[] parts = text.split("x");
        if (parts.length == 2) {
            try {
                width = Integer.parseInt(parts[0].trim());
                height = Integer.parseInt(parts[1].trim());
            } catch (NumberFormatException ignored) {
            }
        }
    }

    /**
     * Wider than high as displayed, that is after the rotation.
     */
    public boolean isLandscape() {
        return rotation == 90 || rotation == 270 ? height > width : width > height;
    }

    /**
     * Higher than wide as displayed, that is after the rotation, or square with non-zero sides.
     */
    public boolean isPortrait() {
        return width > 0 && height > 0 && (rotation == 90 || rotation == 270 ? width >= height : height >= width);
    }

    public MediaInfo copy() {
        MediaInfo copy = new MediaInfo(title, path, id, mediaType);
        copy.duration = duration;
        copy.fileSize = fileSize;
        copy.bitrate = bitrate;
        copy.isHeader = isHeader;
        copy.altKey = altKey;
        copy.width = width;
        copy.height = height;
        copy.rotation = rotation;
        copy.resolutionText = resolutionText;
        copy.dateModified = dateModified;
        copy.hasAudio = hasAudio;
        copy.hasVideoStream = hasVideoStream;
        copy.muted = muted;
        copy.metadataLoaded = metadataLoaded;
        return copy;
    }

    @Override
    public String toString() {
        return "MediaInfo{" + title + ", " + path + ", id=" + id + ", type=" + mediaType + ", " + width + "x" + height
                + ", rotation=" + rotation + ", duration=" + duration + ", size=" + fileSize + "}";
    }
}
