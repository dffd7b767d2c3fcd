/*
 * Gives the custom views' styleable attribute arrays and their indices constant names; an int[]
 * field goes to obtainStyledAttributes and its index fields are positions in the returned
 * TypedArray.
 */
package res;

import com.briderio.videoandimageeditor.R;

/**
 * Styleable attribute sets of the custom views and their indices.
 */
public final class Styleable {
    /**
     * The array field refers to the same array as R.styleable, since assigning an array copies
     * only the reference.
     */
    public static final int[] CustomFont = R.styleable.CustomFont;
    /**
     * An index belongs only to the array of its prefix; CustomFont_fontName is read from a
     * CustomFont TypedArray.
     */
    public static final int CustomFont_fontName = R.styleable.CustomFont_fontName;
    public static final int[] DottedProgressBar = R.styleable.DottedProgressBar;
    public static final int DottedProgressBar_activeDot = R.styleable.DottedProgressBar_activeDot;
    public static final int DottedProgressBar_delay = R.styleable.DottedProgressBar_delay;
    public static final int DottedProgressBar_dotSize = R.styleable.DottedProgressBar_dotSize;
    public static final int DottedProgressBar_inactiveDot = R.styleable.DottedProgressBar_inactiveDot;
    public static final int DottedProgressBar_spacing = R.styleable.DottedProgressBar_spacing;
    public static final int DottedProgressBar_startDot = R.styleable.DottedProgressBar_startDot;
    public static final int[] DottedSeekBar = R.styleable.DottedSeekBar;
    public static final int DottedSeekBar_dotsDrawable = R.styleable.DottedSeekBar_dotsDrawable;
    public static final int DottedSeekBar_dotsPositions = R.styleable.DottedSeekBar_dotsPositions;

    private Styleable() {
    }
}
