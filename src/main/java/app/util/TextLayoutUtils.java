package app.util;

import android.text.TextPaint;

/**
 * Text checks and padding for text overlays.
 */
public class TextLayoutUtils {

    /**
     * The text with spaces put in front until it measures at least width pixels, so a marquee
     * enters from the far edge and runs through the whole width.
     */
    public static String padToWidth(String text, TextPaint paint, int width) {
        String result = text == null ? "" : text;
        while (paint.measureText(result) < width) {
            result = " " + result;
        }
        return result;
    }

    /** True when the text holds an emoji or pictograph, which drawtext cannot render. */
    public static boolean containsEmoji(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if (Character.isSupplementaryCodePoint(codePoint)
                    || codePoint == 0x200D || codePoint == 0xFE0F
                    || (codePoint >= 0x2100 && codePoint <= 0x2BFF
                        && Character.getType(codePoint) == Character.OTHER_SYMBOL)) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }

    public static boolean containsNewline(String text) {
        return text != null && text.contains("\n");
    }
}
