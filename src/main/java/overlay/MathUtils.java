package overlay;

import android.graphics.Rect;

/**
 * Aspect-ratio arithmetic of the crop rectangle.
 */
public class MathUtils {

    /** Width over height. */
    public static float getRectAspectRatio(Rect rect) {
        return (float) rect.width() / (float) rect.height();
    }

    /** The width that the height between top and bottom has at the aspect ratio. */
    public static float computeWidth(float top, float bottom, float aspectRatio) {
        return (bottom - top) * aspectRatio;
    }

    /** The height that the width between left and right has at the aspect ratio. */
    public static float computeHeight(float left, float right, float aspectRatio) {
        return (right - left) / aspectRatio;
    }
}
