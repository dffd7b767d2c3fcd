package model;

import app.sticker.ImageStickerModel;

/**
 * A video overlay: a clip played over the edited media, trimmed to trimStart..trimEnd (ms).
 */
public class ResumableRequest extends ImageStickerModel {

    public long trimStart;
    public long trimEnd;

    /**
     * 0 to 100.
     */
    public int volume;

    /**
     * True when the overlay plays only part of its clip.
     */
    public boolean isTrimmed() {
        return trimStart > 0 || (trimEnd > 0 && media != null && trimEnd < media.getDuration());
    }
}
