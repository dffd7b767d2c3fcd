package adjust;

/**
 * The colour adjustments a slider of the adjust screen changes.
 */
public class AdjustType {
    public static final int WARMTH = 1;
    public static final int LIGHTNESS = 2;
    public static final int SATURATION = 3;
    public static final int VIGNETTE = 4;
}
