/*
 * Gives colour resource ids constant names; each value is an id to resolve through a Context or
 * Resources, never an ARGB colour to paint with directly.
 */
package res;

import com.briderio.videoandimageeditor.R;

/**
 * Colour resources.
 */
public final class ColorIds {
    public static final int TIMELINE_HANDLE = R.color.TIMELINE_HANDLE;
    public static final int colorAccent = R.color.colorAccent;
    public static final int highlight = R.color.highlight;
    public static final int seekBarDot = R.color.seekBarDot;
    public static final int selectedDuration = R.color.selectedDuration;
    public static final int selectedOption = R.color.selectedOption;
    public static final int text_range_custom = R.color.text_range_custom;
    public static final int text_range_full = R.color.text_range_full;

    /**
     * Private, so the class only holds constants.
     */
    private ColorIds() {
    }
}
