package app.model;

import media.MediaItem;

/**
 * An audio item: a song of the device's music or a sound of the app's assets.
 */
public class ContentInfo extends MediaItem {

    public String artist;
    public long albumId;

    /**
     * The path names a file in the app's assets.
     */
    public boolean isAsset;
    public boolean isPlaying;

    /**
     * A recent list matches this item by altKey instead of path.
     */
    public boolean useAltKey;

    public ContentInfo(String title, String path, long id) {
        this.title = title;
        this.path = path;
        this.id = id;
    }
}
