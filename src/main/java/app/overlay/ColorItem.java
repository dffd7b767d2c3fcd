package app.overlay;

/**
 * A colour of the colour picker, as "#RRGGBB" text, and whether it is the chosen one.
 */
public class ColorItem {
    public String color;
    public boolean selected;

    public ColorItem(String color) {
        this.color = color;
    }
}
