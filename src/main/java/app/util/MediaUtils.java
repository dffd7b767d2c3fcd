package app.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Sticker lists of the emoji picker.
 */
public class MediaUtils {

    /**
     * The stickers of a category beyond the picker's built-in list and the downloaded files. No
     * category has any here, so the list is empty.
     */
    public static Collection<String> createList(int emojiFolder) {
        return new ArrayList<>();
    }
}
