package model;

import java.io.Serializable;

/**
 * A font of the font list: its name, and the file it comes from when it is not one of the app's.
 */
public class FontItem implements Serializable {
    public String name;
    public String path;
    public boolean selected;

    public FontItem(String name) {
        this.name = name;
    }

    public FontItem(String name, String path) {
        this.name = name;
        this.path = path;
    }
}
