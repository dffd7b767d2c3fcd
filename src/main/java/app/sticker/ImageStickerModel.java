package app.sticker;

/**
 * A picture sticker: an emoji or sticker-pack image, or a picture from the gallery.
 */
public class ImageStickerModel extends StickerModel {

    /**
     * The picture comes from the app's assets (a sticker pack), not from a file.
     */
    public boolean fromAssets;
}
