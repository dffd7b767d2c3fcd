package app.sticker;

import app.constants.IntSize;
import media.MediaInfo;
import media.MediaItem;
import model.Animation;
import model.TimeRange;

import java.io.Serializable;

/**
 * A sticker, picture, video or text placed over the edited media: what it shows, when, where and
 * how.
 */
public class StickerModel implements Serializable {

    public int id;

    /**
     * The kind of media shown, one of the EditorConstants media-type codes.
     */
    public int type;
    public MediaItem media;
    public TimeRange timeRange;
    public Animation animation;

    /**
     * Top-left corner (x in width, y in height) and size on the preview.
     */
    public IntSize position;
    public IntSize size;
    public float rotation;

    /**
     * 0 (transparent) to 255 (opaque).
     */
    public int opacity;
    public boolean muted;

    /**
     * Length of the edited media, the limit of the time range.
     */
    public long duration;
    public long startTime;
    public long endTime;
    public boolean fitToScreenDisabled;
    public int level;
    public int layer;

    /**
     * True when the sticker is shown at a size other than its media's own.
     */
    public boolean isResized() {
        if (size == null) return false;
        if (!(media instanceof MediaInfo)) return true;
        MediaInfo info = (MediaInfo) media;
        return size.width != info.width || size.height != info.height;
    }
}
