package app.listeners;

import app.sticker.StickerModel;

/**
 * What a sticker view reports to the fragment that holds it.
 */
public interface StickerListener {

    void onStickerRemoved(StickerModel model);

    void onStickerSelected(int modelId);

    /** True while sticker touches are to be ignored. */
    boolean isInteractive();

    void onStickerCreated(StickerModel model);

    void onStickerClick(StickerModel model);
}
