package model;

import app.sticker.ImageStickerModel;

/**
 * An animated (GIF) sticker entry of the sticker list, with how its animation and sound play.
 */
public class AudioItem extends ImageStickerModel {

    /**
     * The animation repeats for ever.
     */
    public boolean looping;
    public boolean mixed;
    public boolean isAnimated;
    public boolean primary;
    public boolean processed;
}
