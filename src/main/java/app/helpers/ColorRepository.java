package app.helpers;

import java.util.ArrayList;

import app.overlay.ColorItem;

/**
 * The preset colours of the colour pickers.
 */
public class ColorRepository {

    private static final String[] COLORS = {
            "#000000", "#FFFFFF", "#9E9E9E", "#F44336", "#E91E63", "#9C27B0", "#673AB7", "#3F51B5",
            "#2196F3", "#03A9F4", "#00BCD4", "#009688", "#4CAF50", "#8BC34A", "#CDDC39", "#FFEB3B",
            "#FFC107", "#FF9800", "#FF5722", "#795548"
    };

    /** A new list each call, so callers may mark items selected. */
    public static ArrayList<ColorItem> getColors() {
        ArrayList<ColorItem> colors = new ArrayList<>();
        for (String color : COLORS) {
            colors.add(new ColorItem(color));
        }
        return colors;
    }
}
