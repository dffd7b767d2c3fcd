package text;

import java.io.Serializable;

/**
 * How a text overlay is drawn: font, size, colours and opacity.
 */
public class TextStyle implements Serializable {

    private String fontName = "";
    private int textColor = 0xFFFFFFFF;
    private int backgroundColor;

    /**
     * The size in sp as the editor shows it; the export sets it to the fitted output size.
     */
    private float textSize = 18f;

    /**
     * 0 (transparent) to 255 (opaque).
     */
    private int alpha = 255;

    /**
     * The size in pixels of the preview's paint when the text was last laid out.
     */
    private float paintTextSize;

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * The text colour as "#RRGGBB".
     */
    public String getColorHex() {
        return String.format("#%06X", 0xFFFFFF & textColor);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void increaseTextSize(float step) {
        textSize += step;
    }

    /**
     * Never below one step.
     */
    public void decreaseTextSize(float step) {
        if (textSize - step >= step) {
            textSize -= step;
        }
    }

    public float getPaintTextSize() {
        return paintTextSize;
    }

    public void setPaintTextSize(float paintTextSize) {
        this.paintTextSize = paintTextSize;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public String toString() {
        return fontName + " size=" + textSize + " color=" + getColorHex() + " alpha=" + alpha
                + " background=" + String.format("#%08X", backgroundColor);
    }
}
