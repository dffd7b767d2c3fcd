/*
 * Receives the chosen font items together, as one list.
 */
package listener;

import java.util.ArrayList;

import model.FontItem;

public interface FontListener {

    void onFontsSelected(ArrayList<FontItem> items);
}
