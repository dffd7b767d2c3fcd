package app.overlay;

import app.constants.IntSize;
import app.sticker.StickerModel;
import text.TextStyle;

/**
 * A text overlay: its text and style, and how the export draws it.
 */
public class OverlayItem extends StickerModel {

    private String text;
    private TextStyle style;

    /**
     * Space between the bottom of the text and the bottom of the preview, in pixels.
     */
    public int bottomOffset;

    /**
     * Playback position of the editor when the text was added, in ms.
     */
    public long timelinePosition;

    /**
     * EditorConstants.RENDER_TYPE_IMAGE or RENDER_TYPE_DRAW_TEXT.
     */
    public int renderType;

    /**
     * File that holds the text for ffmpeg's drawtext.
     */
    public String textFilePath;

    /**
     * Offset of the text inside its box (x in width, y in height).
     */
    public IntSize padding;

    /**
     * Size of the text in the output, in pixels.
     */
    public IntSize renderedSize;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public TextStyle getStyle() {
        return style;
    }

    public void setStyle(TextStyle style) {
        this.style = style;
    }
}
